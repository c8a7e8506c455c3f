package com.lorsavex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorsavex.activities.ForgotPasswordActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.retrofit.WebServiceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, start with a saved login, forgot password; and the account steps the other account tests share. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static final String PASSWORD = "secret1";

    /** Registers an individual or corporate account on the server; returns its user name. */
    static String newUser(String type) throws Exception {
        String name = "u" + System.nanoTime() % 10000000000L;
        boolean person = type.equals("individual");
        WebServiceFactory.getInstance().doSignup(name, name + "@mail.test", PASSWORD, person ? "555-123-4567" : "",
                person ? "" : "555-765-4321", person ? "" : "Co " + name, "Ann", "", "Lee", "", "", "", type,
                "1", "", "1", "dev", "android").execute();
        return name;
    }

    /** Signs in through SignInActivity's form; returns the MainActivity it opens, showing Home. */
    static MainActivity signIn(String name, String password) throws Exception {
        grantStorage();
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.txtUsername, name);
        type(signIn, R.id.txtPassword, password);
        signIn.findViewById(R.id.btnLogin).performClick();
        MainActivity main = open(signIn, MainActivity.class);
        TestServer.idleUntil(() -> onHome(main));
        return main;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second pass, past the screens' double-click guard. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static Intent next(Activity activity, Class<?> expected) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Builds the activity that from started, after checking its class. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** Title of the sweet alert on screen, or null. */
    static String sweetTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? ((SweetAlertDialog) dialog).getTitleText() : null;
    }

    /** Waits for a plain alert dialog and returns it. */
    static AlertDialog alert() throws Exception {
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean onHome(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof HomeFragment;
    }

    @After // no one stays signed in for the next test in this sandbox
    public void signOut() {
        DataHolder.getInstance().setUser(null);
    }

    @Test
    public void signInSavesLoginAndOpensHome() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        BasePreferenceHelper prefs = new BasePreferenceHelper(signIn(name, PASSWORD));
        assertEquals(name, DataHolder.getInstance().getUser().getUser_name());
        assertEquals(name, prefs.getUserName());
        assertTrue(prefs.getLoginStatus());
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsWrongPasswordMessage() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        grantStorage();
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((EditText) signIn.findViewById(R.id.txtUsername)).getError());
        assertNotNull(((EditText) signIn.findViewById(R.id.txtPassword)).getError());

        type(signIn, R.id.txtUsername, name);
        type(signIn, R.id.txtPassword, "wrong-pass");
        later();
        signIn.findViewById(R.id.btnLogin).performClick();
        TestServer.idleUntil(() -> "Invalid username or password.".equals(sweetTitle()));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void savedLoginSignsInByItselfWithBadges() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        signIn(name, PASSWORD);
        String id = DataHolder.getInstance().getUser().getId();
        String friend = newUser("individual");
        WebServiceFactory.getInstance().sendRequest(WebServiceFactory.getInstance().doLogin(friend, PASSWORD, "", "", "0")
                .execute().body().getResult().getToken(), id).execute();
        DataHolder.getInstance().setUser(null); // a fresh start, with the login saved by signIn
        MainActivity main = start(MainActivity.class);
        TestServer.idleUntil(() -> onHome(main));
        assertEquals(id, DataHolder.getInstance().getUser().getId());
        assertEquals("1", SignInActivity.BadgeCRNo);
        assertNull(SignInActivity.BadgeCLNo);
    }

    @Test
    public void forgotPasswordShowsReplyAndRefusesEmptyEmail() throws Exception {
        TestServer.start();
        String email = newUser("individual") + "@mail.test";
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.txtForgot).performClick();
        ForgotPasswordActivity forgot = open(signIn, ForgotPasswordActivity.class);
        forgot.findViewById(R.id.btnSend).performClick();
        assertNotNull(((EditText) forgot.findViewById(R.id.txtUsername)).getError());

        type(forgot, R.id.txtUsername, email);
        forgot.findViewById(R.id.btnSend).performClick();
        AlertDialog dialog = alert();
        assertEquals("A link to reset your password has been sent to " + email + ".", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(forgot.isFinishing());
    }
}
