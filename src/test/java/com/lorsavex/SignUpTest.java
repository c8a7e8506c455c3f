package com.lorsavex;

import android.app.AlertDialog;
import android.widget.Spinner;

import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.activities.SignUpCorporationActivity;
import com.lorsavex.activities.SignUpIndividualActivity;
import com.lorsavex.activities.SignupOptionActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.SocialModel;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.DataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.lorsavex.SignInTest.next;
import static com.lorsavex.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the sign-in screen: option screen, individual and corporate forms, then signing in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** Opens the sign-up form of the given option button, from SignInActivity. */
    static <T extends android.app.Activity> T openForm(int option, Class<T> form) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestServer.idleUntil(() -> DataHolder.getInstance().countries != null);
        signIn.findViewById(R.id.signupLayout).performClick();
        SignupOptionActivity options = Robolectric.buildActivity(SignupOptionActivity.class,
                next(signIn, SignupOptionActivity.class)).setup().get();
        options.findViewById(option).performClick();
        return Robolectric.buildActivity(form, next(options, form)).setup().get();
    }

    /** Fills the fields both forms share; the phone is in three parts after the country spinner. */
    static void fill(android.app.Activity form, String name, String password, String confirm, String phone) {
        type(form, R.id.txtEmail, name + "@mail.test");
        type(form, R.id.txtUsername, name);
        type(form, R.id.txtPassword, password);
        type(form, R.id.txtCPassword, confirm);
        String[] parts = phone.split("-");
        type(form, R.id.txtMobile1, parts[0]);
        type(form, R.id.txtMobile2, parts[1]);
        type(form, R.id.txtMobile3, parts[2]);
    }

    /** Clicks sign up (a second apart, past the double-click guard) and waits for the toast or alert it gives. */
    static void submit(android.app.Activity form) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowToast.reset();
        form.findViewById(R.id.btnSignUp).performClick();
    }

    /** Confirms the success dialog, which returns to SignInActivity. */
    static void confirmCreated(android.app.Activity form) throws Exception {
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your account has been created. Please log in to activate it.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(form, SignInActivity.class);
    }

    @Test
    public void individualSignsUpWithCountryCodeAndSignsIn() throws Exception {
        TestServer.start();
        Dataholder.getInstance().model = new SocialModel();
        SignUpIndividualActivity form = openForm(R.id.btnIndividual, SignUpIndividualActivity.class);
        Spinner country = form.findViewById(R.id.txtMobile0);
        assertEquals("United States", ((Countries.Result) country.getSelectedItem()).getName());
        country.setSelection(2);
        assertEquals("Canada", ((Countries.Result) country.getSelectedItem()).getName());
        String name = "in" + (System.nanoTime() % 100000000L);
        fill(form, name, "secret1", "secret1", "555-123-4567");
        type(form, R.id.txtFirstName, "Ina");
        type(form, R.id.txtLastName, "Ray");
        submit(form);
        confirmCreated(form);

        SignInTest.signIn(name, "secret1");
        User user = DataHolder.getInstance().getUser();
        assertEquals("individual", user.getType());
        assertEquals("3", user.getcc_mobile());
        assertEquals("555-123-4567", user.getMobile_number());
    }

    @Test
    public void corporateSignsUpAndSignsIn() throws Exception {
        TestServer.start();
        Dataholder.getInstance().model = new SocialModel();
        SignUpCorporationActivity form = openForm(R.id.btnCorporate, SignUpCorporationActivity.class);
        String name = "co" + (System.nanoTime() % 100000000L);
        fill(form, name, "secret1", "secret1", "555-765-4321");
        type(form, R.id.txtCompanyName, "Acme " + name);
        type(form, R.id.txtContactPersonal, "Cora Doe");
        submit(form);
        confirmCreated(form);

        SignInTest.signIn(name, "secret1");
        User user = DataHolder.getInstance().getUser();
        assertEquals("corporate", user.getType());
        assertEquals("Acme " + name, user.getCompany());
    }

    @Test
    public void signUpFormRefusesBadFieldsAndShowsServerRefusal() throws Exception {
        TestServer.start();
        Dataholder.getInstance().model = new SocialModel();
        String taken = SignInTest.newUser("individual");
        SignUpIndividualActivity form = openForm(R.id.btnIndividual, SignUpIndividualActivity.class);
        type(form, R.id.txtFirstName, "Ina");
        type(form, R.id.txtLastName, "Ray");

        fill(form, "fresh" + System.nanoTime() % 100000, "secret1", "secret2", "555-123-4567");
        submit(form);
        assertEquals("Your passwords do not match!", ShadowToast.getTextOfLatestToast());
        fill(form, "fresh" + System.nanoTime() % 100000, "secret1", "secret1", "55-1-4");
        submit(form);
        assertEquals("Please provide a valid mobile number.", ShadowToast.getTextOfLatestToast());
        fill(form, "fresh" + System.nanoTime() % 100000, "secret1", "secret1", "555-123-4567");
        type(form, R.id.txtEmail, "not-an-email");
        submit(form);
        assertEquals("Please provide a valid email id.", ShadowToast.getTextOfLatestToast());

        fill(form, taken, "secret1", "secret1", "555-123-4567");
        type(form, R.id.txtEmail, "other" + taken + "@mail.test");
        submit(form);
        TestServer.idleUntil(() -> "This user name is already taken.".equals(SignInTest.sweetTitle()));
    }
}
