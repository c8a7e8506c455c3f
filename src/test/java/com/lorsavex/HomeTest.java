package com.lorsavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lorsavex.activities.EditProfileIndividualActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.fragments.QRCodeFragment;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.response.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home after login: the user's card and, once, the activation message and the profile alert. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Signs up an individual (mobile "" leaves the profile incomplete) and returns the user name. */
    static String signup(String first, String mobile) throws Exception {
        TestServer.start();
        String name = first.toLowerCase() + System.nanoTime();
        WebServiceFactory.getInstance().doSignup(name, name + "@mail.example", "secret1", mobile, "", "Acme Trading", first,
                "", "Stone", "", "", "", "individual", mobile.isEmpty() ? "" : "3", "", "", "dev", "android").execute();
        return name;
    }

    static LoginResponse login(String name) throws Exception {
        return WebServiceFactory.getInstance().doLogin(name, "secret1", "dev", "android", "0").execute().body();
    }

    /** What SignInActivity leaves behind after a login (user, token, share URL), then MainActivity with Home. */
    static MainActivity startMain(LoginResponse login) throws Exception {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        DataHolder.getInstance().countries = null;
        DataCenter.getInstance().getCountries();
        TestServer.idleUntil(() -> DataHolder.getInstance().countries != null);
        DataHolder.getInstance().setUser(login.getResult());
        DataHolder.getInstance().setToken(login.getResult().getToken());
        DataHolder.getInstance().setShareURL(login.getSharePath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** Signs in through SignInActivity as a user does and opens the MainActivity it starts. */
    static MainActivity signIn(String name) throws Exception {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestServer.idleUntil(() -> DataHolder.getInstance().countries != null);
        ((TextView) signIn.findViewById(R.id.txtUsername)).setText(name);
        ((TextView) signIn.findViewById(R.id.txtPassword)).setText("secret1");
        signIn.findViewById(R.id.btnLogin).performClick();
        TestServer.idleUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    @Test
    public void firstLoginShowsCardActivationAndProfileAlertWhoseConfirmOpensEditor() throws Exception {
        String name = signup("Hana", "");
        MainActivity main = signIn(name);

        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Hana Stone", text(main, R.id.txtName));
        assertEquals("Acme Trading", text(main, R.id.txtCompanyName));
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Successfully logged in and your account has been successfully activated.", alert.getTitleText());
        assertEquals("Please complete your profile: add your photo and mobile number.", alert.getContentText());

        click(alert, cn.pedant.SweetAlert.R.id.confirm_button);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileIndividualActivity.class.getName(), edit.getComponent().getClassName());
        // shown once: coming back to Home brings no second alert
        assertEquals(0, DataHolder.getInstance().getAlert());
    }

    @Test
    public void laterStaysOnHomeTitleBarFollowsScreenAndBackAsksOnLastEntry() throws Exception {
        LoginResponse login = login(signup("Ivo", ""));
        DataHolder.getInstance().setAlert(login.getprofile_alert());
        DataHolder.getInstance().setAlertMsg(login.getprofile_msg());
        MainActivity main = startMain(login);
        click(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Visiting Card", text(main, R.id.titlebar_txt_heading));

        main.findViewById(R.id.imgqrcode).performClick();
        idle();
        assertTrue(shown(main) instanceof QRCodeFragment);
        assertEquals("QR-Code", text(main, R.id.titlebar_txt_heading));
        main.findViewById(R.id.titlebar_btn_left).performClick();
        idle();
        assertTrue(shown(main) instanceof HomeFragment);

        main.findViewById(R.id.imgqrcode).performClick();
        idle();
        main.findViewById(R.id.header_btn_left).performClick();
        idle();
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.header_btn_left).performClick();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.message_quit), shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
