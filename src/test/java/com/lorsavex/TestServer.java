package com.lorsavex;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web-service and chat stand-in (stubs/server) once per JVM, outside Robolectric's
 * sandbox, and points the app's settings at it; waits for replies as a phone's main thread would.
 */
public final class TestServer {

    static {
        if (System.getProperty("icard.baseUrl") == null) {
            try {
                Class<?> server = ClassLoader.getSystemClassLoader().loadClass("com.lorsavex.stub.StubServer");
                Object running = server.getMethod("start", int.class, int.class).invoke(null, 0, 0);
                System.setProperty("icard.baseUrl", (String) server.getMethod("baseUrl").invoke(running));
                System.setProperty("icard.socketUrl", (String) server.getMethod("socketUrl").invoke(running));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private TestServer() {
    }

    /** Call first in each test: also creates Picasso's provider, which Robolectric makes only on demand. */
    public static void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds (replies come back on it), or fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
