package com.lorsavex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.activities.ForgotPasswordActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.SocialModel;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.response.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, start with a saved login, forgot password. Also holds the account helpers the other account tests use. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static final String PASSWORD = "secret1";

    /** Registers an individual (or corporate) account on the server and returns its user name. */
    static String newUser(String type) throws Exception {
        String name = "u" + (System.nanoTime() % 10000000000L);
        boolean individual = type.equals("individual");
        WebServiceFactory.getInstance().doSignup(name, name + "@mail.test", PASSWORD, individual ? "555-123-4567" : "",
                individual ? "" : "555-765-4321", individual ? "" : "Co " + name, "Ann", "", "Lee", "", "", "", type,
                "1", "", individual ? "" : "1", "dev", "android").execute();
        return name;
    }

    /** Signs the user in the way SignInActivity leaves the session: user and token in DataHolder. */
    static LoginResponse loginAs(String name) throws Exception {
        LoginResponse reply = WebServiceFactory.getInstance().doLogin(name, PASSWORD, "dev", "android", "0").execute().body();
        DataHolder.getInstance().setUser(reply.getResult());
        DataHolder.getInstance().setToken(reply.getResult().getToken());
        return reply;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity, Class<?> expected) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static String sweetTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        return ((SweetAlertDialog) dialog).getTitleText();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean onHome(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof HomeFragment;
    }

    /** Signs in through SignInActivity's form and returns the MainActivity it opens. */
    static MainActivity signIn(String name, String password) throws Exception {
        grantStorage();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.txtUsername, name);
        type(signIn, R.id.txtPassword, password);
        signIn.findViewById(R.id.btnLogin).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(signIn, MainActivity.class)).setup().get();
        TestServer.idleUntil(() -> onHome(main));
        return main;
    }

    @Test
    public void signInSavesLoginAndOpensHome() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        MainActivity main = signIn(name, PASSWORD);
        assertEquals(name, DataHolder.getInstance().getUser().getUser_name());
        BasePreferenceHelper prefs = new BasePreferenceHelper(main);
        assertEquals(name, prefs.getUserName());
        assertTrue(prefs.getLoginStatus());
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsWrongPasswordMessage() throws Exception {
        TestServer.start();
        grantStorage();
        String name = newUser("individual");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((EditText) signIn.findViewById(R.id.txtUsername)).getError());
        assertNotNull(((EditText) signIn.findViewById(R.id.txtPassword)).getError());

        type(signIn, R.id.txtUsername, name);
        type(signIn, R.id.txtPassword, "wrong-pass");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        signIn.findViewById(R.id.btnLogin).performClick();
        TestServer.idleUntil(() -> "Invalid username or password.".equals(sweetTitle()));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void savedLoginSignsInByItselfWithBadges() throws Exception {
        TestServer.start();
        grantStorage();
        String name = newUser("individual");
        String friend = newUser("individual");
        String id = loginAs(name).getResult().getId();
        WebServiceFactory.getInstance().sendRequest(loginAs(friend).getResult().getToken(), id).execute();
        DataHolder.getInstance().setUser(null);
        BasePreferenceHelper prefs = new BasePreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setUserName(name);
        prefs.setUserPass(PASSWORD);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil(() -> onHome(main));
        assertEquals(name, DataHolder.getInstance().getUser().getUser_name());
        assertEquals("1", SignInActivity.BadgeCRNo);
        assertNull(SignInActivity.BadgeCLNo);

        // a saved LinkedIn login, on a fresh start (no social data in memory)
        String social = "li" + name;
        WebServiceFactory.getInstance().doCorporateSignup(social, social + "@mail.test", "", "", "", "", "Li", "", "Kim", "", "",
                "", "individual", "", "", "", "dev", "android", "linkedin", social, "1", "Li Kim", "").execute();
        prefs.clear();
        SocialModel saved = new SocialModel();
        saved.setSocialID(social);
        saved.setSocialPlatform("linkedin");
        saved.setUserName("Li Kim");
        saved.setEmailAddress(social + "@mail.test");
        prefs.setSocialUser(saved);
        DataHolder.getInstance().setUser(null);
        Dataholder.getInstance().model = new SocialModel();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil(() -> onHome(again));
        assertEquals(social, DataHolder.getInstance().getUser().getUser_name());
    }

    @Test
    public void forgotPasswordShowsReplyAndRefusesEmptyEmail() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.txtForgot).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                next(signIn, ForgotPasswordActivity.class)).setup().get();
        forgot.findViewById(R.id.btnSend).performClick();
        assertNotNull(((EditText) forgot.findViewById(R.id.txtUsername)).getError());

        type(forgot, R.id.txtUsername, name + "@mail.test");
        forgot.findViewById(R.id.btnSend).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A link to reset your password has been sent to " + name + "@mail.test.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(forgot.isFinishing());
    }
}
