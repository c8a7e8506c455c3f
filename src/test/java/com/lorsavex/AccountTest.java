/*
 * Robolectric tests of the account screens, run against TestServer. editForm, pickFromGallery,
 * update and confirm are the shared steps. A test starts the server, signs in a new user, opens a
 * form, edits fields, picks images through UploadImageDialog and submits. It then checks
 * DataHolder's user and what the server now accepts. The logout and deactivate tests confirm a
 * Yes/No dialog, then check that the old token is refused and that the login saved in
 * BasePreferenceHelper is cleared. tearDown calls signOut after every test.
 */
package com.lorsavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.lorsavex.activities.EditProfileCorporationActivity;
import com.lorsavex.activities.EditProfileIndividualActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile (opened from the drawer by the user's type), log out from the drawer, deactivate from the popup menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Signs a new user of this type in and opens Edit Profile from the drawer. */
    static <T extends Activity> T editForm(String type, Class<T> form) throws Exception {
        TestServer.start();
        MainActivity main = signIn(SignInTest.newUser(type), PASSWORD);
        // Waits until the countries list has arrived before the drawer is used to open the form.
        TestServer.idleUntil(() -> DataHolder.getInstance().countries != null); // asked for by MainActivity
        drawer(main, "Edit Profile");
        return open(main, form);
    }

    /**
     * Taps the picture, picks "Gallery" in UploadImageDialog and hands back an image as the gallery does, to
     * the form or, when recreated (as on rotation while the gallery is open), to its new instance; returns that.
     */
    static <T extends Activity> T pickFromGallery(T form, int picture, boolean recreated) throws Exception {
        form.findViewById(picture).performClick();
        idle();
        // Item 0 of UploadImageDialog is "Gallery", whose callback receives "gallery".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        // The gallery request is kept so it can be answered later with its intent. The same start
        // is also popped from the plain started-activity queue, so later checks of the next
        // started activity do not find the gallery intent.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        File image = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x8 JPEG is enough to give the form a real image file behind the returned Uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (recreated) {
            // performSaveInstanceState is reached by reflection to capture the state Android saves
            // before destroying an activity. The new instance is then built from the same intent
            // with setup(state), as after a rotation.
            Bundle state = new Bundle();
            ReflectionHelpers.callInstanceMethod(Activity.class, form, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
            form = Robolectric.buildActivity((Class<T>) form.getClass(), form.getIntent()).setup(state).get();
        }
        // The result goes to whichever instance is current and is matched to the request through
        // the intent kept in asked.
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        return form;
    }

    static void update(Activity form) {
        SignInTest.later();
        // The edit forms submit through the view with id btnSignUp.
        form.findViewById(R.id.btnSignUp).performClick();
    }

    /** Confirms the "are you sure" dialog; the server then refuses the old token and the saved login is gone. */
    static void confirm(MainActivity main, String question) throws Exception {
        // The token is read before confirming, because the old token is needed afterwards to show
        // the server now refuses it.
        String token = DataHolder.getInstance().getToken();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the friend-requests call with the old token until the server answers with the
        // invalid-token message, since the logout or deactivation request finishes asynchronously
        // after the click.
        TestServer.idleUntil(() -> "Invalid token, please log in again.".equals(
                api().getFriendRequests(token).execute().body().getMessage()));
        BasePreferenceHelper prefs = new BasePreferenceHelper(main);
        assertFalse(prefs.getLoginStatus());
        assertNull(prefs.getUserName());
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void individualChangesNamePhotoAndPassword() throws Exception {
        EditProfileIndividualActivity form = editForm("individual", EditProfileIndividualActivity.class);
        String email = DataHolder.getInstance().getUser().getEmail();
        // The form starts filled in from the signed-in user.
        assertEquals(email, text(form, R.id.txtEmail));
        assertEquals("555", text(form, R.id.txtMobile1));

        type(form, R.id.txtEmail, "not-an-email");
        update(form);
        // An invalid email stops the update on the client: a toast appears and no activity is
        // started.
        assertEquals("Please provide a valid email id.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.txtEmail, email);
        type(form, R.id.txtFirstName, "Renamed");
        type(form, R.id.txtOldPassword, PASSWORD);
        type(form, R.id.txtNPassword, "secret2");
        // true recreates the form while the gallery is open, so the picked photo must survive the
        // rebuilt activity; the returned instance replaces form from here on.
        form = pickFromGallery(form, R.id.imgUser, true);
        update(form);
        next(form, MainActivity.class);
        User after = DataHolder.getInstance().getUser();
        assertEquals("Renamed", after.getF_name());
        // A photo url starting with http shows that the server stored the upload and sent back its
        // address.
        assertTrue(after.getPhoto_url().startsWith("http"));
        // Logging in with the new password proves the password change reached the server.
        assertEquals("Success", api().doLogin(after.getUser_name(), "secret2", "", "", "0")
                .execute().body().getStatus());
    }

    @Test
    public void corporateChangesCompanyAndLogo() throws Exception {
        EditProfileCorporationActivity form = editForm("corporate", EditProfileCorporationActivity.class);
        assertEquals(DataHolder.getInstance().getUser().getCompany(), text(form, R.id.txtCompanyName));
        type(form, R.id.txtCompanyName, "Renamed Co");
        // The logo is picked across a recreation, then the user photo is picked on that same
        // instance; both must reach the update.
        form = pickFromGallery(form, R.id.imgCompany, true);
        form = pickFromGallery(form, R.id.imgUser, false);
        update(form);
        next(form, MainActivity.class);
        assertEquals("Renamed Co", DataHolder.getInstance().getUser().getCompany());
        assertTrue(DataHolder.getInstance().getUser().getCompany_logo().startsWith("http"));
        assertTrue(DataHolder.getInstance().getUser().getPhoto_url().startsWith("http"));
    }

    @Test
    public void logOutFromDrawerAsksClearsLoginAndShowsSignIn() throws Exception {
        TestServer.start();
        MainActivity main = signIn(SignInTest.newUser("individual"), PASSWORD);
        drawer(main, "Log out");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "No": still signed in
        idle();
        // Tapping "No" closes the question and leaves the user signed in, with the home screen
        // still shown.
        assertFalse(question.isShowing());
        assertTrue(new BasePreferenceHelper(main).getLoginStatus());
        assertTrue(onHome(main));

        drawer(main, "Log out");
        confirm(main, "Are you sure to logout from this app?");
        next(main, SignInActivity.class);
        next(start(MainActivity.class), SignInActivity.class); // started again, it asks for sign-in
    }

    @Test
    public void deactivateFromPopupShowsMessageOnSignIn() throws Exception {
        TestServer.start();
        MainActivity main = signIn(SignInTest.newUser("individual"), PASSWORD);
        // the popup the title bar's menu button opens (the home screen wires the title bar)
        BaseSupportFragment home = (BaseSupportFragment) shown(main);
        // Opens the popup directly through the fragment, anchored on the header's right button,
        // for the signed-in user.
        home.popup(main.findViewById(R.id.header_btn_right), DataHolder.getInstance().getUser(), home);
        idle();
        choose("Deactivate");
        confirm(main, "Are you sure to deactivate your profile?");
        open(main, SignInActivity.class);
        // SignInActivity shows the deactivation message as a SweetAlert title, which is checked by
        // its prefix.
        assertTrue(SignInTest.sweetTitle().startsWith("You have successfully deactivated your profile!"));
    }
}
