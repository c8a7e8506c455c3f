/*
 * Runs the corporate sign-up screen. onCreate binds the form views and fills a searchable country
 * spinner from the shared country list, with United States preselected. It then wires the sign-up
 * button and, when a social login is stored in Dataholder, prefills email, contact person and, for
 * LinkedIn, the profile URL. A button click, gated by a double-click check and network
 * availability, runs doRegistration, which validates the form, builds a User and calls either
 * DataCenter.registerUser or socialRegister with this activity as the callback. The server's
 * answer comes back through responseFromServer, which hides the loader shown before the request
 * and either routes to SignInActivity or shows the error message.
 */
package com.lorsavex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.andreabaccega.widget.FormEditText;
import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.lorsavex.ui.views.customCountriesSpinner;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * Implements WebRequestInterface so DataCenter can hand the registration result back through
 * responseFromServer.
 */
public class SignUpCorporationActivity extends BaseActivity implements View.OnClickListener,WebRequestInterface {
    public static final String TAG = SignUpCorporationActivity.class.getSimpleName();
    /**
     * Shared country list read from DataHolder in onCreate; its result list backs the phone
     * country spinner, so it must already be loaded when this screen opens.
     */
    Countries countryList;
    private AnyEditTextView txtEmail, txtUsername,txtPassword,
            txtTelephone1,txtTelephone2,txtTelephone3, txtCompanyName,txtCompanySlogan,txtIndustry,txtContactPersonal,txtCPassword;
    /**
     * Holds the country part of the office number; the selected item's id is sent as cc_office.
     */
    private SearchableSpinner txtTelephone0;
    private LinearLayout llLinkedin;
    public TitleBar titleBar;
    /**
     * Looked up only when the stored social login is LinkedIn; otherwise it stays null.
     */
    private AnyEditTextView txtLinkedinUrl;
    private AnyTextView btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_corporate);
        countryList= DataHolder.getInstance().countries;
        titleBar = (TitleBar) findViewById(R.id.header_main);
        txtEmail = (AnyEditTextView) findViewById(R.id.txtEmail);
        txtUsername = (AnyEditTextView) findViewById(R.id.txtUsername);
        txtPassword = (AnyEditTextView) findViewById(R.id.txtPassword);
        txtContactPersonal = (AnyEditTextView) findViewById(R.id.txtContactPersonal);
        txtIndustry = (AnyEditTextView) findViewById(R.id.txtIndustry);
        txtTelephone0 = (SearchableSpinner) findViewById(R.id.txtMobile0);
        txtTelephone0.setTitle("Select Country");
        txtTelephone1 = (AnyEditTextView) findViewById(R.id.txtMobile1);
        txtTelephone2 = (AnyEditTextView) findViewById(R.id.txtMobile2);
        txtTelephone3= (AnyEditTextView) findViewById(R.id.txtMobile3);
        // Chains the three phone parts so focus moves from the first to the second to the third as
        // each reaches three characters.
        autoTabEditText(txtTelephone1,txtTelephone2);
        autoTabEditText(txtTelephone2,txtTelephone3);
        txtCPassword = (AnyEditTextView) findViewById(R.id.txtCPassword);
        llLinkedin = (LinearLayout) findViewById(R.id.llLinkedin);
        txtCompanyName = (AnyEditTextView) findViewById(R.id.txtCompanyName);
        txtCompanySlogan = (AnyEditTextView) findViewById(R.id.txtCompanySlogan);
        btnSignUp = (AnyTextView) findViewById(R.id.btnSignUp);

        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setHeadingText("Registration");

        customCountriesSpinner adapter = new customCountriesSpinner(this,R.layout.spinner, countryList.getResult());
        txtTelephone0.setAdapter(adapter);

        // Looks up United States in the same list the adapter was built from, so the returned
        // index matches a spinner row.
        int position = Utils.getCountryCodeSelection(countryList.getResult(), "United States");
        txtTelephone0.setSelection(position);

        // Listener wiring and prefill run only after every view is bound, since both use these
        // fields.
        setListener();
        setUserData();
    }

    // Moves focus to the next phone part once three characters are entered
    private void autoTabEditText(final AnyEditTextView editText, final AnyEditTextView nextEditText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The length is read when a key event arrives; returning false below lets the
                // field still handle the key itself.
                if(editText.getText().toString().length()== 3){
                    nextEditText.requestFocus();
                }

                return false;
            }
        });
    }

    private void setUserData() {
        // A non-null social id means a social profile is stored in Dataholder, and only then is
        // the form prefilled from it.
        if(Dataholder.getInstance().model.getSocialID() != null)
        {
            txtEmail.setText(Dataholder.getInstance().model.getEmailAddress());
            txtContactPersonal.setText(Dataholder.getInstance().model.getUserName());

            if(Dataholder.getInstance().model.getSocialPlatform().equalsIgnoreCase(AppConstants.linkedin))
            {
                llLinkedin.setVisibility(View.VISIBLE);
                txtLinkedinUrl = (AnyEditTextView) findViewById(R.id.linkedurl);
                txtLinkedinUrl.setText(Dataholder.getInstance().model.getPublicProfilUrl());
            }
        }
    }


    public void doRegistration() {

        User user = new User();

        // Only these fields go through the library validator; slogan, industry and contact person
        // are not in the list, so the slogan is limited only by the length check below.
        FormEditText[] allFields = {txtEmail, txtUsername, txtPassword, txtCompanyName,
                txtTelephone1, txtTelephone2, txtTelephone3, txtCPassword};


        String email = txtEmail.getText().toString();
        String username =   txtUsername.getText().toString();

        String password = txtPassword.getText().toString();
        String passwordConf =   txtCPassword.getText().toString();

        Countries.Result country = (Countries.Result) txtTelephone0.getSelectedItem();
        // Joins the parts with hyphens, e.g. 212, 555 and 0134 give 212-555-0134 (12 characters);
        // empty parts still give -- of length 2, which fails the check below.
        String telephone = txtTelephone1.getText().toString()+ "-" +txtTelephone2.getText().toString()+ "-" +txtTelephone3.getText().toString();

        String company = txtCompanyName.getText().toString();
        String slogan = txtCompanySlogan.getText().toString();
        String industry = txtIndustry.getText().toString();
        String contactPerson = txtContactPersonal.getText().toString();

        boolean allValid = true;

        for (FormEditText field : allFields) {
            // testValidity is placed before the && so it runs on every field and each shows its
            // own error, rather than stopping at the first invalid one.
            allValid = field.testValidity() && allValid;
        }

        // Checks run in order and only the first failure is shown as a toast; allValid is
        // consulted last, so a field failing its library rule just blocks the request with that
        // field's own error.
        if(telephone.length() < 10){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_office_number_));
        }else if(passwordConf != null && passwordConf.length() < 6){
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please provide 6 character password minimum.");
        }else if (!password.equals(passwordConf)){
            UIHelper.showShortToastInCenter(getApplicationContext(),  "Your passwords do not match!");
        }else if (username.length() > 20 || username.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_username_));
        }else if(slogan.length() > 50){
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please Company Slogan.(Cannot exceeds more than 50 characters)");
        }else if (! Utils.isValidEmail(email)){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_email_id_));
        }else if (allValid) {

            user.setEmail(email);
            user.setUser_name(username);
            user.setPassword(password);
            user.setCompany(company);
            user.setContact_personal(contactPerson);
            user.setIndustry(industry);
            user.setcc_office(country.getId());
            user.setOffice_number(telephone);
            user.setCompany_slogan(slogan);

            // The loader stays up until responseFromServer hides it.
            showSweetLoader();

            // Social sign-ups use socialRegister with the stored image file, platform, social id
            // and name; all others use registerUser with token.
            if(Dataholder.getInstance().model.getSocialID() != null)
            {
                user.setLinkedin_url(Dataholder.getInstance().model.getPublicProfilUrl());

                DataCenter.getInstance().socialRegister(user,"corporate", Dataholder.getInstance().imgUserFile, Dataholder.getInstance().model.getSocialPlatform(),
                        Dataholder.getInstance().model.getSocialID(), "1",
                        Dataholder.getInstance().model.getUserName(), this);
            }else
                DataCenter.getInstance().registerUser(user, token, "corporate", SignUpCorporationActivity.this);
        }
    }

    private void setListener() { btnSignUp.setOnClickListener(this);}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // A rapid second tap only shows a wait toast; network availability is checked
                // after this guard.
                if (!isDoubleClick()){
                if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                    doRegistration();
                } else {
                    showSweetWarningAlert("Ok", "Cancel", "", "Could not connect to server, Please try again later.");
                }
                }else{
                    UIHelper.showLongToastInCenter(getApplicationContext(), "Please wait...");
                }
                break;
        }
    }

    @Override
    public void responseFromServer(WebResponse webResponse) {
        // Hides the loader first so it is cleared on both success and failure.
        hideSweetLoader();
        // A null response fails instanceof, so only the loader is hidden.
        if (webResponse instanceof WebResponse) {
            // Status is compared case-sensitively with Success; the success dialog's button opens
            // SignInActivity.
            if(webResponse.getStatus().equals("Success"))
            {
                DialogFactory.createMessageDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeActivity(SignInActivity.class, true);
                    }
                }, webResponse.getMessage(), "Alert").show();
            }else
            {
                // A failure with an empty or null message shows nothing beyond hiding the loader.
                if(!Utils.isEmptyOrNull(webResponse.getMessage()))
                    showSweetWarningAlert("Ok", "Cancel", "", webResponse.getMessage());
            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse arrayListWebResponse) {

    }

    @Override
    public void reloadView() {

    }
}
