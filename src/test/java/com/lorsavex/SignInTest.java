/*
 * Drives the sign-in screen, the start of MainActivity with a saved login and the forgot-password
 * screen under Robolectric, against the server that TestServer starts. It also provides static
 * steps that SignUpTest reuses: newUser, later, sweetTitle and alert. Each test calls
 * TestServer.start first, then registers a fresh account through the API with newUser, so no test
 * depends on accounts made by another. After that it works the screens and waits with
 * TestServer.idleUntil, because the replies arrive on the main looper. The @After hook signs out
 * whether the test passed or failed.
 */
package com.lorsavex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.lorsavex.activities.ForgotPasswordActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, start with a saved login, forgot password; and the account steps the other account tests share. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Registers an individual or corporate account on the server; returns its user name. */
    static String newUser(String type) throws Exception {
        // The name is "u" plus nanoTime modulo 10^10, so at most ten digits follow the "u". For
        // example, nanoTime 123456789012345 gives "u6789012345". Calls made at different moments
        // therefore get different names, and the server refuses a user name that is already taken.
        String name = "u" + System.nanoTime() % 10000000000L;
        // Any type other than "individual" is sent as a corporate account. Such an account gets
        // the second phone number and a company name "Co " plus the user name, and its first phone
        // slot stays empty. An individual gets the first phone number and empty company fields.
        boolean person = type.equals("individual");
        // execute() runs the call synchronously, so the account exists before any screen opens.
        // The reply is not checked, so a refused sign-up shows up only later, as a failed sign-in.
        api().doSignup(name, name + "@mail.test", PASSWORD, person ? "555-123-4567" : "",
                person ? "" : "555-765-4321", person ? "" : "Co " + name, "Ann", "", "Lee", "", "", "", type,
                "1", "", "1", "dev", "android").execute();
        return name;
    }

    /** Lets a second pass, past the screens' double-click guard. */
    static void later() {
        // Moves the main looper's virtual clock 1100 ms ahead, which runs every task posted with a
        // delay up to then. A click made right after this counts as a new click, not a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Title of the sweet alert on screen, or null. */
    static String sweetTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is looked at. If another dialog opened after the sweet alert, or
        // the alert was dismissed, this returns null.
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? ((SweetAlertDialog) dialog).getTitleText() : null;
    }

    /** Waits for a plain alert dialog and returns it. */
    static AlertDialog alert() throws Exception {
        // Polls until the newest dialog is an AlertDialog. If none appears within TestServer's 10
        // s limit, the test fails here.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @After // no one stays signed in for the next test in this sandbox
    public void tearDown() {
        signOut();
    }

    @Test
    public void signInSavesLoginAndOpensHome() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        // The preferences are read through what signIn returns. The checks below therefore cover
        // what the app saved for later starts, not only the user that DataHolder holds in memory.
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
        // The first click, with both fields empty, must mark each field with an error.
        signIn.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((EditText) signIn.findViewById(R.id.txtUsername)).getError());
        assertNotNull(((EditText) signIn.findViewById(R.id.txtPassword)).getError());

        type(signIn, R.id.txtUsername, name);
        type(signIn, R.id.txtPassword, "wrong-pass");
        // The click above started the double-click window. Without this wait, the click below
        // would be ignored and the expected alert would never show.
        later();
        signIn.findViewById(R.id.btnLogin).performClick();
        // A refused password comes back as the title of a sweet alert, so the test polls for that
        // title rather than for a toast.
        TestServer.idleUntil(() -> "Invalid username or password.".equals(sweetTitle()));
        // No activity was started, so a failed sign-in stays on SignInActivity.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void savedLoginSignsInByItselfWithBadgesAndARefusedOneAsksForSignIn() throws Exception {
        TestServer.start();
        String name = newUser("individual");
        signIn(name, PASSWORD);
        String id = DataHolder.getInstance().getUser().getId();
        // A second account sends a contact request to the first, so the first account's login
        // reply carries one pending request in its badge counts.
        String friend = newUser("individual");
        api().sendRequest(api().doLogin(friend, PASSWORD, "", "", "0")
                .execute().body().getResult().getToken(), id).execute();
        DataHolder.getInstance().setUser(null); // a fresh start, with the login saved by signIn
        MainActivity main = start(MainActivity.class);
        // Nothing is in memory, so MainActivity signs in by itself with the saved name and
        // password before it shows home.
        TestServer.idleUntil(() -> onHome(main));
        assertEquals(id, DataHolder.getInstance().getUser().getId());
        // "1" is the single request sent above. The saved login gives the badges just as a sign-in
        // from the screen does.
        assertEquals("1", SignInActivity.BadgeCRNo);
        assertNull(SignInActivity.BadgeCLNo);

        new BasePreferenceHelper(main).setUserPass("changed-elsewhere"); // as after a new password set on another phone
        DataHolder.getInstance().setUser(null);
        MainActivity refused = start(MainActivity.class);
        // The saved password no longer matches, so the automatic sign-in is refused with a toast
        // instead of a sweet alert.
        waitToast("Invalid username or password.");
        next(refused, SignInActivity.class);
        // After the refusal the saved user name is gone, so the next start does not try the bad
        // login again.
        assertNull(new BasePreferenceHelper(main).getUserName());
    }

    @Test
    public void forgotPasswordShowsReplyAndRefusesEmptyEmail() throws Exception {
        TestServer.start();
        // newUser registers the email as the user name plus "@mail.test", so this is the account's
        // real address.
        String email = newUser("individual") + "@mail.test";
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.txtForgot).performClick();
        ForgotPasswordActivity forgot = open(signIn, ForgotPasswordActivity.class);
        // Sending with an empty field must mark it with an error.
        forgot.findViewById(R.id.btnSend).performClick();
        assertNotNull(((EditText) forgot.findViewById(R.id.txtUsername)).getError());

        type(forgot, R.id.txtUsername, email);
        forgot.findViewById(R.id.btnSend).performClick();
        AlertDialog dialog = alert();
        assertEquals("A link to reset your password has been sent to " + email + ".", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the dialog's button finish, so the
        // screen is closing by the time the check runs.
        idle();
        assertTrue(forgot.isFinishing());
    }
}
