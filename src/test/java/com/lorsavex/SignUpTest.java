/*
 * Walks the sign-up flow from SignInActivity through SignupOptionActivity to the individual or
 * corporate form, submits the form, and confirms the "account created" dialog. It then signs in
 * with the new account to check what the server stored. openForm, submit and confirmCreated are
 * shared steps. openForm starts from a new SignInActivity when given null, or else from a screen
 * already open, as in the LinkedIn flow. Social sign-in is driven by handing SignInActivity a fake
 * LinkedIn result, and Dataholder.model is replaced with a new SocialModel wherever a test must
 * start with no social profile. The double-click wait and the dialog helpers come from SignInTest.
 */
package com.lorsavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.activities.SignUpCorporationActivity;
import com.lorsavex.activities.SignUpIndividualActivity;
import com.lorsavex.activities.SignupOptionActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.SocialModel;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up (option screen, individual and corporate forms) and social sign-in, each ending in a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** From SignInActivity (or the screen given), through SignupOptionActivity to the form of this option. */
    static <T extends Activity> T openForm(Activity from, int option, Class<T> form) throws Exception {
        // Passing null means a plain start. Passing a screen means the flow is already under way,
        // for example the SignInActivity that linkedIn returns after an unknown member.
        if (from == null) {
            Dataholder.getInstance().model = new SocialModel(); // no social sign-in before
            from = start(SignInActivity.class);
            from.findViewById(R.id.signupLayout).performClick();
        }
        // The country list in DataHolder fills the form's country-code spinner, so the form is
        // opened only after that list is loaded.
        TestServer.idleUntil(() -> DataHolder.getInstance().countries != null);
        Activity options = open(from, SignupOptionActivity.class);
        // option is the id of a button on the option screen: R.id.btnIndividual or
        // R.id.btnCorporate in these tests.
        options.findViewById(option).performClick();
        return open(options, form);
    }

    /** Fills the fields both forms have (the phone in its three parts) and taps sign up. */
    static void submit(Activity form, String name, String confirm, String phone) {
        type(form, R.id.txtEmail, name.contains("@") ? name : name + "@mail.test");
        type(form, R.id.txtUsername, name.replaceAll("@.*", ""));
        // The password is always "secret1". Only the confirmation varies, so that a test can force
        // the mismatch message.
        type(form, R.id.txtPassword, "secret1");
        type(form, R.id.txtCPassword, confirm);
        // phone must hold at least two dashes. "555-123-4567" fills the three fields with 555, 123
        // and 4567. With fewer dashes, parts[1] or parts[2] throws ArrayIndexOutOfBoundsException.
        String[] parts = phone.split("-");
        type(form, R.id.txtMobile1, parts[0]);
        type(form, R.id.txtMobile2, parts[1]);
        type(form, R.id.txtMobile3, parts[2]);
        // Waits out the double-click window before each click. Without it, a second submit in the
        // same test would be ignored.
        SignInTest.later();
        form.findViewById(R.id.btnSignUp).performClick();
    }

    /** Confirms the "account created" dialog, which returns to SignInActivity. */
    static void confirmCreated(Activity form) throws Exception {
        // The dialog appears only once the server's reply is in, so the test waits for it rather
        // than reading the latest dialog at once.
        AlertDialog dialog = SignInTest.alert();
        assertEquals("Your account has been created. Please log in to activate it.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(form, SignInActivity.class);
    }

    /** Taps "Login with LinkedIn" and hands the member back as the LinkedIn app does. */
    static SignInActivity linkedIn(String id) {
        // Each call opens a fresh SignInActivity, so one test can sign in with LinkedIn twice:
        // once to sign up and once to log in.
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.lllinkedin).performClick();
        // The LinkedIn tap starts an activity for a result. Its intent is kept so the fake reply
        // below can be matched to that request.
        ShadowActivity.IntentForResult asked = shadowOf(signIn).getNextStartedActivityForResult();
        // Robolectric records a start for result in the plain started list too. Popping it here
        // keeps later steps from seeing the LinkedIn request as the next screen.
        shadowOf(signIn).getNextStartedActivity();
        // RESULT_OK with the extras a LinkedIn member profile carries. The id becomes the member
        // id, the email prefix and the end of the profile URL.
        shadowOf(signIn).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("id", id)
                .putExtra("emailAddress", id + "@mail.test").putExtra("formattedName", "Lin Kay").putExtra("firstName", "Lin")
                .putExtra("lastName", "Kay").putExtra("publicProfileUrl", "https://linkedin.example/in/" + id));
        return signIn;
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void individualSignsUpWithCountryCodeAndSignsIn() throws Exception {
        TestServer.start();
        SignUpIndividualActivity form = openForm(null, R.id.btnIndividual, SignUpIndividualActivity.class);
        // txtMobile0 is the spinner of country codes for the mobile number. Its items are
        // Countries.Result entries.
        Spinner country = form.findViewById(R.id.txtMobile0);
        assertEquals("United States", ((Countries.Result) country.getSelectedItem()).getName());
        // Selecting the entry at position 2 ("Canada") should change the country code stored with
        // the account, which is checked after sign-in.
        country.setSelection(2);
        assertEquals("Canada", ((Countries.Result) country.getSelectedItem()).getName());
        // "in" plus at most eight digits of nanoTime keeps the user name unique across runs
        // against the same server.
        String name = "in" + System.nanoTime() % 100000000L;
        Dataholder.getInstance().model.setEmailAddress(""); // a social profile without an email: a plain sign-up
        type(form, R.id.txtFirstName, "Ina");
        type(form, R.id.txtLastName, "Ray");
        submit(form, name, "secret1", "555-123-4567");
        confirmCreated(form);

        signIn(name, "secret1");
        User user = DataHolder.getInstance().getUser();
        assertEquals("individual", user.getType());
        // The account stores the country code "3" for the entry picked at position 2.
        assertEquals("3", user.getcc_mobile());
    }

    @Test
    public void corporateSignsUpAndSignsIn() throws Exception {
        TestServer.start();
        SignUpCorporationActivity form = openForm(null, R.id.btnCorporate, SignUpCorporationActivity.class);
        String name = "co" + System.nanoTime() % 100000000L;
        // The corporate form needs a company name in place of first and last names. The name is
        // checked again after sign-in.
        type(form, R.id.txtCompanyName, "Acme " + name);
        submit(form, name, "secret1", "555-765-4321");
        confirmCreated(form);

        signIn(name, "secret1");
        assertEquals("corporate", DataHolder.getInstance().getUser().getType());
        assertEquals("Acme " + name, DataHolder.getInstance().getUser().getCompany());
    }

    @Test
    public void signUpFormRefusesBadFieldsAndShowsServerRefusal() throws Exception {
        TestServer.start();
        String taken = SignInTest.newUser("individual");
        SignUpIndividualActivity form = openForm(null, R.id.btnIndividual, SignUpIndividualActivity.class);
        type(form, R.id.txtFirstName, "Ina");
        type(form, R.id.txtLastName, "Ray");
        // Confirmation "secret2" does not match "secret1". The toast is read with no wait, so this
        // check runs on the phone when the button is clicked.
        submit(form, "fresh1", "secret2", "555-123-4567");
        assertEquals("Your passwords do not match!", ShadowToast.getTextOfLatestToast());
        // Three short parts ("55", "1", "4") pass the split in submit but must fail the mobile
        // number check.
        submit(form, "fresh1", "secret1", "55-1-4");
        assertEquals("Please provide a valid mobile number.", ShadowToast.getTextOfLatestToast());
        // "fresh1@bad" has no dot after the "@", so the email check refuses it.
        submit(form, "fresh1@bad", "secret1", "555-123-4567");
        assertEquals("Please provide a valid email id.", ShadowToast.getTextOfLatestToast());

        // The taken name passes every check on the phone, so the refusal can only come from the
        // server. It arrives as a sweet alert title.
        submit(form, taken, "secret1", "555-123-4567");
        TestServer.idleUntil(() -> "This user name is already taken.".equals(SignInTest.sweetTitle()));
    }

    @Test
    public void unknownLinkedInMemberSignsUpWithItsDataThenSignsIn() throws Exception {
        TestServer.start();
        grantStorage();
        // Starts with an empty social profile, so the form's email can only come from the LinkedIn
        // reply.
        Dataholder.getInstance().model = new SocialModel();
        String id = "li" + System.nanoTime() % 100000000L;
        // An unknown LinkedIn member is not signed in. The flow goes on from that SignInActivity
        // to the option screen and then the form.
        SignUpIndividualActivity form = openForm(linkedIn(id), R.id.btnIndividual, SignUpIndividualActivity.class);
        // The email field is filled from the LinkedIn emailAddress extra.
        assertEquals(id + "@mail.test", text(form, R.id.txtEmail));
        assertEquals(View.VISIBLE, form.findViewById(R.id.llLinkedin).getVisibility());
        submit(form, id, "secret1", "555-222-3333");
        confirmCreated(form);

        // The same member is now registered, so the second LinkedIn sign-in opens MainActivity
        // directly.
        MainActivity main = open(linkedIn(id), MainActivity.class);
        TestServer.idleUntil(() -> onHome(main));
        assertEquals(id, DataHolder.getInstance().getUser().getUser_name());
        // The profile URL from the LinkedIn reply was stored with the account at sign-up.
        assertEquals("https://linkedin.example/in/" + id, DataHolder.getInstance().getUser().getLinkedin_url());
        assertEquals("linkedin", new BasePreferenceHelper(main).getSocialPlatform());

        // the saved LinkedIn login, on a fresh start (nothing in memory): MainActivity signs in by itself
        DataHolder.getInstance().setUser(null);
        // The in-memory social profile is cleared too. The automatic sign-in that follows must
        // then rely only on what the app saved.
        Dataholder.getInstance().model = new SocialModel();
        MainActivity again = start(MainActivity.class);
        TestServer.idleUntil(() -> onHome(again));
        assertEquals(id, DataHolder.getInstance().getUser().getUser_name());
    }

    @Test
    public void facebookLoginStartsTheFacebookSdkSignIn() throws Exception {
        TestServer.start();
        grantStorage();
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.llfacebook).performClick();
        // Only the start is checked: the activity asked for must belong to the com.facebook
        // package, because the Facebook sign-in itself is not run here.
        assertTrue(shadowOf(signIn).getNextStartedActivityForResult().intent.getComponent().getClassName().startsWith("com.facebook."));
    }
}
