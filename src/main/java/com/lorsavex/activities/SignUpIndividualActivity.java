/*
 * Runs the individual sign-up screen, collecting first, middle and last name and a mobile number.
 * onCreate binds the views, fills the country spinner from DataHolder's list with United States
 * preselected and, for a stored social login, prefills email and names. A LinkedIn login also
 * reveals the profile URL, while a Facebook login with an image URL starts ImageTask (or asks for
 * storage permission) and shows the profile picture. doRegistration validates the form, then picks
 * registerUser or socialRegister from the stored social email and platform. responseFromServer
 * hides the loader and either routes to SignInActivity or shows the server's message.
 */
package com.lorsavex.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.ImageTask;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.PermissionHelper;
import com.lorsavex.helpers.TransformationHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.transformation.TransformationType;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.lorsavex.ui.views.customCountriesSpinner;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SignUpIndividualActivity extends BaseActivity implements View.OnClickListener, WebRequestInterface {
    public static final String TAG = SignUpIndividualActivity.class.getSimpleName();
    /**
     * Shared country list read from DataHolder; its result list backs the mobile country spinner,
     * so it must be loaded before this screen opens.
     */
    Countries countryList;
    /**
     * Bound only when a Facebook profile picture is shown.
     */
    ImageView imgUser;
    private AnyEditTextView  txtEmail, txtUsername,txtPassword,txtFirstName,txtMiddleName,txtLastName,
            txtMobile1,txtMobile2,txtMobile3,txtCPassword;
    /**
     * Country part of the mobile number; the selected item's id is sent as cc_mobile.
     */
    private SearchableSpinner txtMobile0;
    private LinearLayout llLinkedin, llImage;
    public TitleBar titleBar;
    private AnyTextView btnSignUp;
    private File imgUserPic;
    private AnyEditTextView txtLinkedinUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryList= DataHolder.getInstance().countries;
        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup_individual);
        titleBar = (TitleBar) findViewById(R.id.header_main);
        txtEmail = (AnyEditTextView) findViewById(R.id.txtEmail);
        txtUsername = (AnyEditTextView) findViewById(R.id.txtUsername);
        llLinkedin = (LinearLayout) findViewById(R.id.llLinkedin);
        txtPassword = (AnyEditTextView) findViewById(R.id.txtPassword);
        txtFirstName = (AnyEditTextView) findViewById(R.id.txtFirstName);
        txtMiddleName = (AnyEditTextView) findViewById(R.id.txtMiddleName);
        txtLastName = (AnyEditTextView) findViewById(R.id.txtLastName);
        llImage = (LinearLayout) findViewById(R.id.llImage);
        txtMobile0 = (SearchableSpinner) findViewById(R.id.txtMobile0);
        txtMobile0.setTitle("Select Country");
        txtMobile1 = (AnyEditTextView) findViewById(R.id.txtMobile1);
        txtMobile2 = (AnyEditTextView) findViewById(R.id.txtMobile2);
        txtMobile3= (AnyEditTextView) findViewById(R.id.txtMobile3);
        // Chains the three mobile parts so focus moves on as each reaches three characters.
        autoTabEditText(txtMobile1,txtMobile2);
        autoTabEditText(txtMobile2,txtMobile3);
        txtCPassword = (AnyEditTextView) findViewById(R.id.txtCPassword);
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
        txtMobile0.setAdapter(adapter);

        // Looks up United States in the same list the adapter uses, so the index matches a spinner
        // row.
        int position = Utils.getCountryCodeSelection(countryList.getResult(), "United States");
        txtMobile0.setSelection(position);

        setListener();
        setUserData();

    }

    // Moves focus to the next phone part once three characters are entered
    private void autoTabEditText(final AnyEditTextView editText, final AnyEditTextView nextEditText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The length is read when a key event arrives; returning false lets the field
                // still handle the key itself.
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

            txtFirstName.setText(Dataholder.getInstance().model.getFirstName());
            txtLastName.setText(Dataholder.getInstance().model.getLastName());

            if(Dataholder.getInstance().model.getSocialPlatform().equalsIgnoreCase(AppConstants.linkedin))
            {
                llLinkedin.setVisibility(View.VISIBLE);
                txtLinkedinUrl = (AnyEditTextView) findViewById(R.id.linkedurl);
                txtLinkedinUrl.setText(Dataholder.getInstance().model.getPublicProfilUrl());
            }
            else if(Dataholder.getInstance().model.getSocialPlatform().equalsIgnoreCase(AppConstants.facebook)
                    && Dataholder.getInstance().model.getImageUrl() != null)
            {
                try {
                    // ImageTask starts only with write-storage permission; otherwise permission is
                    // requested and no task starts in this call.
                    if (PermissionHelper.isAuthorized(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            new ImageTask(true).execute("");
                        } catch (RuntimeException exception) {
                            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        PermissionHelper.requestForPermission(this, PermissionHelper.STORAGE);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // An image URL of exactly one space counts as no picture, and the image row stays
                // hidden.
                if(!Dataholder.getInstance().model.getImageUrl().equalsIgnoreCase(" "))
                {
                    llImage.setVisibility(View.VISIBLE);

                    imgUser = (ImageView) findViewById(R.id.imgUser);
                    // Crops the picture to a square and fits it to the view; the callback does
                    // nothing on success or error.
                    Picasso.get().load(Dataholder.getInstance().model.getImageUrl())
                            .transform(TransformationHelper.getTransformation(TransformationType.CropSquare, this, 0))
                            .fit()
                            .into(imgUser, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });

                }
            }
        }
    }


    public void doRegistration() {

        User user = new User();

        // Middle name is not in this list, so it may stay empty; every listed field is checked by
        // the library validator.
        FormEditText[] allFields = {txtEmail, txtUsername, txtPassword,txtFirstName,
                txtLastName,txtMobile1, txtMobile2, txtMobile3,  txtCPassword};


        String email = txtEmail.getText().toString();
        String username =   txtUsername.getText().toString();

        String firstname = txtFirstName.getText().toString();

        String password = txtPassword.getText().toString();
        String passwordConf =   txtCPassword.getText().toString();

        String middlename = txtMiddleName.getText().toString();
        String lastname =   txtLastName.getText().toString();

        Countries.Result country = (Countries.Result) txtMobile0.getSelectedItem();
        // Joins the parts with hyphens, e.g. 212, 555 and 0134 give 212-555-0134 (12 characters);
        // empty parts give -- of length 2.
        String telephone = txtMobile1.getText().toString()+ "-" +txtMobile2.getText().toString()+ "-" +txtMobile3.getText().toString();

        boolean allValid = true;

        for (FormEditText field : allFields) {
            // testValidity comes before the && so it runs on every field and each shows its own
            // error.
            allValid = field.testValidity() && allValid;
        }

        // Checks run in order (username, names, number, password length, match, number, email) and
        // only the first failure is shown; allValid is consulted last.
        if (username.length() > 20 || username.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_username_));
        }else if(Utils.isEmptyOrNull(firstname)){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_name_));
        }else if(Utils.isEmptyOrNull(lastname)){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_last_name_));
        }else if(telephone.length() > 0 && telephone.length() < 10){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_mobile_number_));
        }else if(passwordConf != null && passwordConf.length() < 6){
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please provide 6 character password minimum.");
        }else if (!password.equals(passwordConf)){
            UIHelper.showShortToastInCenter(getApplicationContext(), "Your passwords do not match!");
        }else if(telephone.length() < 10){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_mobile_number_));
        }else if (! Utils.isValidEmail(email)){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_email_id_));
        }
        else if (allValid) {

            user.setEmail(email);
            user.setUser_name(username);
            user.setPassword(password);
            user.setF_name(firstname);
            user.setM_name(middlename);
            user.setL_name(lastname);
            user.setcc_mobile(country.getId());
            user.setMobile_number(telephone);

            // The loader stays up until responseFromServer hides it.
            showSweetLoader();

            // The route depends on the stored social email and platform. A missing model or email
            // goes to plain registration. A blank email also goes there. Otherwise LinkedIn and
            // Facebook go through socialRegister.
            if(Dataholder.getInstance().model != null && Dataholder.getInstance().model.getEmailAddress() != null){
                // An email that is empty or a single space counts as blank.
                if(Dataholder.getInstance().model.getEmailAddress().equalsIgnoreCase("")
                        || Dataholder.getInstance().model.getEmailAddress().equalsIgnoreCase(" "))
                {
                    DataCenter.getInstance().registerUser(user, token, "individual", SignUpIndividualActivity.this);
                }else {
                    if(Dataholder.getInstance().model.getSocialPlatform().equalsIgnoreCase(AppConstants.linkedin)){
                        user.setLinkedin_url(Dataholder.getInstance().model.getPublicProfilUrl());
                        // LinkedIn sign-ups send no image: the shared file is set to null before
                        // the call, so it also stays null for any later reader.
                        Dataholder.getInstance().imgUserFile=null;
                        DataCenter.getInstance().socialRegister(user,"individual", Dataholder.getInstance().imgUserFile, Dataholder.getInstance().model.getSocialPlatform(),
                                Dataholder.getInstance().model.getSocialID(), "1",
                                Dataholder.getInstance().model.getUserName(), this);
                    }else  if(Dataholder.getInstance().model.getSocialPlatform().equalsIgnoreCase(AppConstants.facebook)){
                        // Facebook sign-ups pass whatever image file Dataholder holds at this
                        // moment.
                        DataCenter.getInstance().socialRegister(user,"individual", Dataholder.getInstance().imgUserFile, Dataholder.getInstance().model.getSocialPlatform(),
                                Dataholder.getInstance().model.getSocialID(), "1",
                                Dataholder.getInstance().model.getUserName(), this);
                    }
                }
            }else
                DataCenter.getInstance().registerUser(user, token, "individual", SignUpIndividualActivity.this);
        }
    }

    private void setListener() { btnSignUp.setOnClickListener(this);}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // Here network availability is checked before the double-click guard, so an
                // offline tap shows the warning without touching the guard.
                if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                    if (!isDoubleClick()){
                        doRegistration();
                    }else{
                        UIHelper.showLongToastInCenter(getApplicationContext(), "Please wait...");
                    }
                } else {
                    showSweetWarningAlert("Ok", "Cancel", "", "Could not connect to server, Please try again later.");
                }
                break;
        }
    }


    private RequestBody convertToFile(String path) {
        File file = new File(path);
        return RequestBody.create(MediaType.parse("image/*"), file);
    }

    /**
     * Decodes the image file to a bitmap and returns it re-encoded as JPEG at quality 100.
     */
    private byte[] convertBase64(String filePath) {
        final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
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
