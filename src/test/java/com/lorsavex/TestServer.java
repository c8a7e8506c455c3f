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

    /**
     * Call first in each test: waits out the replies still on their way to the last test's screens
     * (OkHttp names a thread after the call it runs; a chat socket keeps one) and drops them, then
     * creates Picasso's provider, which Robolectric makes only on demand.
     */
    public static void start() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (calling() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static boolean calling() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("OkHttp http") && !t.getName().contains("/socket.io/"));
    }

    /** While on, the web service answers every call with an error status (503), as during maintenance. */
    public static void maintenance(boolean on) throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("com.lorsavex.stub.StubServer").getField("maintenance").setBoolean(null, on);
    }

    /** Runs the main looper until the replies to all calls made so far are in, as the screen's loader shows. */
    public static void settle() throws Exception {
        idleUntil(() -> {
            if (calling()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return !calling();
        });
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
