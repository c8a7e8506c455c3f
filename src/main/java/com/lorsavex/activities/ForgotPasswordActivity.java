/*
 * Lets a user ask for password recovery. The send button checks the username field, shows a loader
 * and passes the username to DataCenter.forgotPassword, with this activity as the callback. The
 * single-object responseFromServer then hides the loader. On a "Success" status it shows a message
 * dialog whose button closes the screen; on any other status it shows a failure alert with the
 * server message. screenResize derives a layout height from the screen density and stores it in
 * params.
 */
package com.lorsavex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.andreabaccega.widget.FormEditText;
import com.lorsavex.androidapp.R;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.AnyTextView;

public class ForgotPasswordActivity extends BaseActivity implements WebRequestInterface {
    /**
     * Set only by screenResize, which replaces it with a new LayoutParams whose height comes from
     * the display density.
     */
    LinearLayout.LayoutParams params;
    AnyEditTextView txtUsername;
    AnyTextView btnSend, txtLogo, txtBottom;
    public static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // initializing all the views
        txtUsername = (AnyEditTextView) findViewById(R.id.txtUsername);
        btnSend = (AnyTextView) findViewById(R.id.btnSend);
        txtLogo = (AnyTextView) findViewById(R.id.txtLogo);
        txtBottom = (AnyTextView) findViewById(R.id.txtBottom);
        findViewById(R.id.view);

        // Html.fromHtml turns the font color tags into styled text, so the two parts of the logo
        // text show in different colors.
        txtLogo.setText(Html.fromHtml("<font color=\"#CC0000\">i</font><font color=\"#3D3D3D\">-Card</font>"));
        txtBottom.setText(Html.fromHtml("<font color=\"#3D3D3D\">® 2018 </font><font color=\"#CC0000\">i</font><font color=\"#3D3D3D\">-Card, All rights reserved, USA Patent Pending</font>"));
        // Keeps the soft keyboard hidden when the screen opens, even though the username field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setListener();

    }
    /**
     * Maps the display's densityDpi to a percentage of the given height, using integer math so the
     * result is truncated. For example, a height of 1000 on an XXHIGH screen gives 1000 * 24 / 100
     * = 240. A density not listed in the cases falls to the default of 33 percent. Every branch
     * also logs the height with a density label.
     */
    private void screenResize(int height) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                Applog.Error("" + height, "DENSITY_XXXHIGH: 640");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 30 / 100);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Applog.Error("" + height, "DENSITY_XXHIGH: 480");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 24 / 100);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Applog.Error("" + height, "320");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 29 / 100);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Applog.Error("" + height, "DENSITY_HIGH: 240");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 21 / 100);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Applog.Error("" + height, "DENSITY_MEDIUM: 160");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 16 / 100);
                break;
            case DisplayMetrics.DENSITY_LOW:
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 14 / 100);
                Applog.Error("" + height, "DENSITY_LOW: 120");
                break;
            default:
                Applog.Error("" + height, "DENSITY_XXXHIGH>: ");
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height * 33 / 100);
                break;
        }

    }


    private void doRecoverPassword() {
        // testValidity is called before the && on each field. Every field therefore runs its check
        // and shows its own error, not just the first invalid one.
        FormEditText[] allEts = {txtUsername};
        boolean allValid = true;
        for (FormEditText editText : allEts)
            allValid = editText.testValidity() && allValid;

        if (allValid) {
            String Username = this.txtUsername.getText().toString();
            // The loader is hidden in responseFromServer, which DataCenter reaches through this
            // activity passed as the callback.
            showSweetLoader();
            DataCenter.getInstance().forgotPassword(Username, this);
        }
    }

    private void setListener() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecoverPassword();

            }
        });
    }

    @Override
    public void responseFromServer(WebResponse response) {
        hideSweetLoader();
        // A null response fails this check, so nothing is shown beyond hiding the loader.
        if (response instanceof WebResponse) {
            // The status is compared to "Success" case-sensitively. Any other value, including a
            // different casing, goes to the failure alert.
            if (response.getStatus().equals("Success")) {
                DialogFactory.createMessageDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only acknowledging the success dialog closes this screen. After a
                        // failure the user stays on the form and can retry.
                        finish();
                    }
                }, response.getMessage()).show();
            } else {
                showSweetFailureAlert("Ok","Cancel","",response.getMessage());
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
