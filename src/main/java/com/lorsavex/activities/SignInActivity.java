/*
 * Signs a user in, either with username and password or with Facebook or LinkedIn through
 * SocialLogin. onCreate fetches the country list if DataHolder lacks it, binds the views, shows
 * and clears any pending deactivation message, and routes every button click to onClick. The
 * password path checks the network and both storage permissions, validates the fields, and calls
 * DataCenter.loginUser with this activity as the callback. Social sign-in results come back
 * through onActivityResult into SocialLogin. On a successful LoginResponse, responseFromServer
 * stores the user and token in DataHolder, saves the credentials or the social model through
 * prefHelper, records the share path, badge counts and profile alert, and opens MainActivity.
 */
package com.lorsavex.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.andreabaccega.widget.FormEditText;
import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.Badge;
import com.lorsavex.entities.SocialModel;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.BadgeUtils;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.DeveloperHelper;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.PermissionHelper;
import com.lorsavex.helpers.SocialLogin;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.LoginResponse;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.AnyTextView;

import java.security.MessageDigest;

public class SignInActivity extends BaseActivity implements View.OnClickListener, WebRequestInterface {
    LinearLayout.LayoutParams params;
    public LinearLayout fbLogin, liLogin;
    SocialLogin socialLogin;
    AnyEditTextView txtUsername, txtPassword;
    AnyTextView txtForgot, txtLogo, txtBottom;
    LinearLayout txtSignup;
    AnyTextView btnLogin;
    public static final String TAG = SignInActivity.class.getSimpleName();
    /**
     * Badge counts from the last login, kept as strings in static fields. A count of "0" is turned
     * into null by CheckForNull, and the reset methods clear two of them.
     */
    public static String BadgeCRNo, BadgeCLNo, BadgeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signin);
        // The country list is requested only when DataHolder has no response or the response has a
        // null result. No callback is passed, so nothing on this screen waits for it.
        if (DataHolder.getInstance().countries == null || DataHolder.getInstance().countries.getResult() == null) {
            DataCenter.getInstance().getCountries();
        }
        // initializing all the views
        txtUsername = (AnyEditTextView) findViewById(R.id.txtUsername);
        txtPassword = (AnyEditTextView) findViewById(R.id.txtPassword);
        txtSignup = (LinearLayout) findViewById(R.id.signupLayout);
        btnLogin = (AnyTextView) findViewById(R.id.btnLogin);
        txtForgot = (AnyTextView) findViewById(R.id.txtForgot);
        txtLogo = (AnyTextView) findViewById(R.id.txtLogo);
        txtBottom = (AnyTextView) findViewById(R.id.txtBottom);
        fbLogin = (LinearLayout) findViewById(R.id.llfacebook);
        liLogin = (LinearLayout) findViewById(R.id.lllinkedin);
        findViewById(R.id.view);
        // SocialLogin is given both the activity and the application context. Its sign-in flows
        // finish through the results that onActivityResult forwards to it.
        socialLogin = new SocialLogin(SignInActivity.this, getApplicationContext());

        // A deactivation message left in DataHolder is shown once and then cleared, so it does not
        // appear again on the next visit.
        if (DataHolder.getInstance().getDeactivateMsg() != null) {
            showSweetWarningAlert("Ok","Cancel","",DataHolder.getInstance().getDeactivateMsg());
            DataHolder.getInstance().setDeactivateMsg(null);
        }

        txtLogo.setText(Html.fromHtml("<font color=\"#CC0000\">i</font><font color=\"#3D3D3D\">-Card</font>"));
        txtBottom.setText(Html.fromHtml("<font color=\"#3D3D3D\">© 2018 </font><font color=\"#CC0000\">i</font><font color=\"#3D3D3D\">-Card, All rights reserved, USA Patent Pending</font>"));
        // Keeps the soft keyboard hidden when the screen opens, even though the username field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setListener();
    }


    /**
     * For each signing certificate of the installed package, takes a SHA-1 digest and logs it
     * Base64-encoded under "KeyHash:". Any failure, such as the package not being found, is logged
     * by its message only.
     */
    private void computePakageHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lorsavex.androidapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", key);
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }

    /**
     * Clears the shared count so the next reader sees null, the same value CheckForNull uses for a
     * zero count.
     */
    public static void resetBadgeCRNo() {
        BadgeCRNo = null;
    }

    public static void resetBadgeCLNo() {
        BadgeCLNo = null;
    }

    /**
     * Maps the display's densityDpi to a percentage of the given height, truncated by integer
     * math. For example, a height of 2000 on a HIGH screen gives 2000 * 10 / 100 = 200. A density
     * not listed in the cases falls to the default of 25 percent.
     */
    private void screenResize(int height) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                Applog.Error("" + height, "DENSITY_XXXHIGH: 640");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 20 / 100);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Applog.Error("" + height, "DENSITY_XXHIGH: 480");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 15 / 100);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Applog.Error("" + height, "320");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 20 / 100);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Applog.Error("" + height, "DENSITY_HIGH: 240");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 10 / 100);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Applog.Error("" + height, "DENSITY_MEDIUM: 160");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 10 / 100);
                break;
            case DisplayMetrics.DENSITY_LOW:
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 9 / 100);
                Applog.Error("" + height, "DENSITY_LOW: 120");
                break;
            default:
                Applog.Error("" + height, "DENSITY_XXXHIGH>: ");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 25 / 100);
                break;
        }

    }


    private void setListener() {
        // The same onClick handles all five views and dispatches on the view id.
        btnLogin.setOnClickListener(this);
        txtSignup.setOnClickListener(this);
        txtForgot.setOnClickListener(this);
        fbLogin.setOnClickListener(this);
        liLogin.setOnClickListener(this);
    }

    private void doLogin() {
        // testValidity runs before the && on each field, so both fields show their own errors even
        // when the first one is invalid.
        FormEditText[] allEts = {txtUsername, txtPassword};
        boolean allValid = true;
        for (FormEditText editText : allEts)
            allValid = editText.testValidity() && allValid;

        if (allValid) {
            String username = txtUsername.getText().toString();
            String password = txtPassword.getText().toString();

            DeveloperHelper.getDeviceUuId(this);
            showSweetLoader();
            // The device token comes from AppConstants, and "android" and "0" are fixed arguments.
            // The reply arrives in responseFromServer, which hides the loader.
            DataCenter.getInstance().loginUser(username, password, AppConstants.deviceToken, "android", "0", SignInActivity.this);
        }
    }

    /**
     * Turns each badge count equal to "0", in any casing, into null. The first branch covers both
     * counts being zero and the else-ifs cover each one alone; for example, CL "0" and CR "3"
     * leaves only CR set. BadgeNo is checked on its own. Expects all three fields to be non-null
     * when called.
     */
    private void CheckForNull(){
        if (BadgeCLNo.equalsIgnoreCase("0") && BadgeCRNo.equalsIgnoreCase("0")) {
            BadgeCLNo = null;
            BadgeCRNo = null;
        }
        else if (BadgeCLNo.equalsIgnoreCase("0")) {
            BadgeCLNo = null;

        } else if (BadgeCRNo.equalsIgnoreCase("0")) {
            BadgeCRNo = null;

        }

        if (BadgeNo.equalsIgnoreCase("0")) {
            BadgeNo = null;

        }

    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.txtForgot:
                    // A rapid repeat tap gets a "Please wait..." toast instead of opening the
                    // screen a second time.
                    if (!isDoubleClick())
                        changeActivity(ForgotPasswordActivity.class, false);
                    else
                        UIHelper.showLongToastInCenter(getApplicationContext(), "Please wait...");
                    break;
                case R.id.btnLogin:
                    // Password login needs a network connection, then write storage permission,
                    // then read storage permission. A missing permission only triggers the STORAGE
                    // permission request; this click does not go on to log in.
                    if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                        if (PermissionHelper.isAuthorized(SignInActivity.this, WRITE_EXTERNAL_STORAGE)) {
                            if (PermissionHelper.isAuthorized(SignInActivity.this, READ_EXTERNAL_STORAGE)) {
                                if (!isDoubleClick())
                                    doLogin();
                                else
                                    UIHelper.showLongToastInCenter(getApplicationContext(), "Please wait...");
                            } else {
                                PermissionHelper.requestForPermission(SignInActivity.this, PermissionHelper.STORAGE);
                            }
                        } else {
                            PermissionHelper.requestForPermission(SignInActivity.this, PermissionHelper.STORAGE);
                        }
                    } else {
                        showSweetWarningAlert("Ok","Cancel","","Could not connect to server, Please try again later.");
                    }
                    break;
                case R.id.llfacebook:
                    // Facebook login checks the same two storage permissions and the same
                    // double-click guard, but not the network.
                    if (PermissionHelper.isAuthorized(SignInActivity.this, WRITE_EXTERNAL_STORAGE)) {
                        if (PermissionHelper.isAuthorized(SignInActivity.this, READ_EXTERNAL_STORAGE)) {
                            if (!isDoubleClick())
                                socialLogin.LoginWithFacebook(SignInActivity.this);
                            else
                                UIHelper.showLongToastInCenter(getApplicationContext(), "Please wait...");
                        } else {
                            PermissionHelper.requestForPermission(SignInActivity.this, PermissionHelper.STORAGE);
                        }
                    } else {
                        PermissionHelper.requestForPermission(SignInActivity.this, PermissionHelper.STORAGE);
                    }
                    break;
                case R.id.lllinkedin:
                    // LinkedIn login goes straight to SocialLogin without permission or
                    // double-click checks.
                    socialLogin.LoginWithLinkedin(SignInActivity.this);
                    break;
                case R.id.signupLayout:
                    changeActivity(SignupOptionActivity.class, false);
                    break;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded so SocialLogin can complete the social sign-in it
        // started from this activity.
        socialLogin.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void responseFromServer(WebResponse response) {
        hideSweetLoader();
        // Only LoginResponse replies are handled. A status of "Failure" in any casing shows the
        // server message. Any other status reaches the else branch, where only an exact "Success"
        // logs in.
        if (response instanceof LoginResponse) {
            if (response.getStatus().equalsIgnoreCase("Failure"))
                showSweetWarningAlert("Ok","Cancel","",response.getMessage());
            else {
                LoginResponse loginResponse = (LoginResponse) response;

                Applog.Debug("Login Response Message: ", loginResponse.getMessage());

                if (loginResponse.getStatus().equals("Success")) {
                    if (loginResponse.getResult() != null) {
                        User user = loginResponse.getResult();
                        DataHolder.getInstance().setUser(loginResponse.getResult());
                        DataHolder.getInstance().setToken(user.getToken());
                    }
                    // When both fields hold text, this was a password login, so the shared social
                    // model is replaced with a fresh SocialModel. After a social login the fields
                    // are empty and the existing model is kept.
                    if (txtUsername.getText().toString() != null && txtPassword.getText().toString() != null && ! txtUsername.getText().toString().equalsIgnoreCase("") && !txtPassword.getText().toString().equalsIgnoreCase("")){
                        Dataholder.getInstance().model = new SocialModel();}
                    // A model with no social platform means a password login, so the username and
                    // password are saved. Otherwise the social model itself is saved. Both paths
                    // mark the token and login status as set.
                    if(Dataholder.getInstance().model.getSocialPlatform()==null)
                    {
                        prefHelper.setUserName(txtUsername.getText().toString());
                        prefHelper.setUserPass(txtPassword.getText().toString());
                        prefHelper.setTokenStatus(true);
                        prefHelper.setLoginStatus(true);
                    }
                    else {
                        prefHelper.setSocialUser(Dataholder.getInstance().model);
                        prefHelper.setTokenStatus(true);
                        prefHelper.setLoginStatus(true);
                    }
                    DataHolder.getInstance().setShareURL(loginResponse.getSharePath());
                    // Badge values are applied only when the response carries a badge; otherwise
                    // the static counts keep whatever they held before.
                    final Badge badge = loginResponse.getBadge();
                    if(badge != null)
                    {
                        BadgeCRNo = badge.getCRNo();
                        BadgeNo = badge.getBadge();
                        BadgeCLNo = badge.getCLNo();
                        DataHolder.getInstance().chno=badge.getCHNO();
                        // BadgeNo is parsed for the app icon badge before CheckForNull runs, so a
                        // count of "0" still sets the icon badge to 0.
                        BadgeUtils.setBadge(SignInActivity.this,Integer.valueOf(BadgeNo));
                        CheckForNull();


                    }

                    // The profile alert flag is always stored, but its message only when the flag
                    // equals 1.
                    DataHolder.getInstance().setAlert(loginResponse.getprofile_alert());
                    if (loginResponse.getprofile_alert() == 1)
                        DataHolder.getInstance().setAlertMsg(loginResponse.getprofile_msg());
                    // the activation message is kept to be shown on the home screen instead of a toast
                    if(loginResponse.getMessage().contains("Successfully logged in and your account has been successfully activated"))
                        DataHolder.getInstance().setActiveMsg(loginResponse.getMessage());
                    else
                        UIHelper.showShortToastInCenter(getApplicationContext(), "" + loginResponse.getMessage());
                    // MainActivity opens only after the user, token, preferences, share path and
                    // badge state above have been stored.
                    changeActivity(MainActivity.class, true);
                } else {
                    // Other statuses show the message only when it is non-empty. Otherwise nothing
                    // is shown and the user stays on the form.
                    if (!Utils.isEmptyOrNull(loginResponse.getMessage())) {
                        showSweetWarningAlert("Ok","Cancel","",loginResponse.getMessage());
                    }
                }
            }

        }
    }

    @Override
    public void reloadView() {

    }

    @Override
    public void responseFromServer(ArrayListWebResponse response) {

    }
}
