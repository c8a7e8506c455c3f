/*
 * Robolectric tests of the home screen that opens after sign-in, run against the test server that
 * TestServer.start brings up. signup registers a fresh user through the API, and login fetches
 * that user's LoginResponse. startMain then puts the login's user and share path into the app
 * state and opens MainActivity, while signIn from Screens takes the path through the real sign-in
 * screen. tearDown calls signOut after each test.
 */
package com.lorsavex;

import com.lorsavex.androidapp.R;
import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v4.app.*;
import android.widget.*;

import com.lorsavex.activities.*;
import com.lorsavex.fragments.*;
import com.lorsavex.helpers.*;
import com.lorsavex.retrofit.*;
import com.lorsavex.retrofit.response.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cn.pedant.SweetAlert.*;

import static com.lorsavex.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home after login: the user's card and, once, the activation message and the profile alert. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Signs up an individual (mobile "" leaves the profile incomplete) and returns the user name. */
    static String signup(String first, String mobile) throws Exception {
        // Starts the server before the first API call, so a test can begin with signup.
        TestServer.start();
        // The nanoTime suffix keeps names apart across runs against the same server: "Hana"
        // becomes "hana" followed by the digits of System.nanoTime().
        String name = first.toLowerCase() + System.nanoTime();
        // The arguments are positional. The mobile goes in twice, and the country code "3" is sent
        // only with a non-empty mobile. The response is not checked, so a failed signup only shows
        // up later, when the login fails.
        api().doSignup(name, name + "@mail.example", PASSWORD, mobile, "", "Acme Trading", first,
                "", "Stone", "", "", "", "individual", mobile.isEmpty() ? "" : "3", "", "", "dev", "android").execute();
        return name;
    }

    static LoginResponse login(String name) throws Exception {
        // Retrofit's body() is null when the server answers with an error status, so callers fail
        // with a NullPointerException on a refused login.
        return api().doLogin(name, PASSWORD, "dev", "android", "0").execute().body();
    }

    /** What SignInActivity leaves behind after a login (user, token, share URL), then MainActivity with Home. */
    static MainActivity startMain(LoginResponse login) throws Exception {
        grantStorage();
        MainActivity main = startAs(login.getResult());
        DataHolder.getInstance().setShareURL(login.getSharePath());
        return main;
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void firstLoginShowsCardActivationAndProfileAlertWhoseConfirmOpensEditor() throws Exception {
        // An empty mobile leaves the profile incomplete, which is what makes the profile alert
        // appear.
        String name = signup("Hana", "");
        // Here the alert comes from the real sign-in flow; the second test sets the same values by
        // hand.
        MainActivity main = signIn(name, PASSWORD);

        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Hana Stone", text(main, R.id.txtName));
        assertEquals("Acme Trading", text(main, R.id.txtCompanyName));
        // The cast assumes the latest dialog is the login alert; any dialog opened after it would
        // make this fail.
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Successfully logged in and your account has been successfully activated.", alert.getTitleText());
        assertEquals("Please complete your profile: add your photo and mobile number.", alert.getContentText());

        // Confirming the alert starts the individual profile editor, which the next started
        // activity shows.
        tap(alert, cn.pedant.SweetAlert.R.id.confirm_button);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileIndividualActivity.class.getName(), edit.getComponent().getClassName());
        // shown once: coming back to Home brings no second alert
        assertEquals(0, DataHolder.getInstance().getAlert());
    }

    @Test
    public void laterStaysOnHomeTitleBarFollowsScreenAndBackAsksOnLastEntry() throws Exception {
        LoginResponse login = login(signup("Ivo", ""));
        // Copies the login's alert flag and message into DataHolder, as sign-in does, before
        // startMain, so Home finds them when it starts.
        DataHolder.getInstance().setAlert(login.getprofile_alert());
        DataHolder.getInstance().setAlertMsg(login.getprofile_msg());
        MainActivity main = startMain(login);
        // The cancel button keeps the user on Home, whose fragment is then the only back-stack
        // entry.
        tap(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Visiting Card", text(main, R.id.titlebar_txt_heading));

        // The QR icon on Home opens the QR screen, and the title bar heading changes with it.
        tap(main, R.id.imgqrcode);
        assertTrue(shown(main) instanceof QRCodeFragment);
        assertEquals("QR-Code", text(main, R.id.titlebar_txt_heading));
        tap(main, R.id.titlebar_btn_left);
        assertTrue(shown(main) instanceof HomeFragment);

        tap(main, R.id.imgqrcode);
        // header_btn_left also returns from the QR screen to Home.
        tap(main, R.id.header_btn_left);
        assertTrue(shown(main) instanceof HomeFragment);
        // On Home, with one back-stack entry left, the same button asks to quit instead of going
        // back.
        main.findViewById(R.id.header_btn_left).performClick();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.message_quit), shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work, so the finish started by the positive button takes
        // effect.
        idle();
        assertTrue(main.isFinishing());
    }
}
