/*
 * Starts MainActivity as on a first launch and grants the permissions it asks for by calling its
 * result handler directly. It then builds SignInActivity from the intent MainActivity started and
 * checks the sign-in fields. The requested permissions and the sign-in screen are printed; print
 * walks the view tree depth first, writing each visible TextView's text or bracketed hint so the
 * output reads like the screen.
 */
package com.lorsavex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.helpers.DataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app on a fresh install: asks for storage, then shows the sign-in form. README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallAsksForStorageThenShowsSignIn() throws Exception {
        TestServer.start();
        DataHolder.getInstance().setUser(null); // a fresh install: no one signed in yet in this process
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        // Only the write-storage permission is required; any other permissions asked for are
        // printed, not checked.
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));
        System.out.println("MainActivity asks for: " + String.join(", ", request.requestedPermissions));

        // Granting in the shadow application does not call the activity back, so the test calls
        // onRequestPermissionsResult itself with every permission marked granted, as the system
        // would after the user accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in activity is built from the very intent MainActivity started, so any extras
        // it carries reach it.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        StringBuilder screen = new StringBuilder();
        print(signIn.getWindow().getDecorView(), screen);
        System.out.println("SignInActivity shows:\n" + screen);
        assertNotNull(signIn.findViewById(com.lorsavex.androidapp.R.id.btnLogin));
        assertTrue(signIn.findViewById(com.lorsavex.androidapp.R.id.txtUsername).isShown());
    }

    static void print(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A field with text "ab" prints "  ab", and an empty one with hint "h" prints "  [h]";
            // an empty field with no hint prints nothing.
            if (text.length() > 0 || hint != null) {
                out.append("  ").append(text.length() > 0 ? text : "[" + hint + "]").append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, each fully before the next, so the lines follow
            // the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
