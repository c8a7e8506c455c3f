/*
 * Lets the signed-in user edit their individual profile, replace the profile photo or company
 * logo, fill an address from the device position, and send the result to the server. onCreate
 * binds the views, then setListener and setValues wire and fill them; onClick routes taps to
 * updateProfile, the image dialog or the location lookup. A picked image reaches onImageChosen,
 * which records the file path that updateProfile uploads; chooser state survives recreation
 * through onSaveInstanceState and onCreate. responseFromServer stores the returned user and opens
 * MainActivity on success, and orientation stays locked from submission until that reply.
 */
package com.lorsavex.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.Location;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.CameraHelper;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.PermissionHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.interfaces.ImageDelegate;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.ui.dialog.UploadImageDialog;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.lorsavex.ui.views.customCountriesSpinner;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, image-refresh delegate, image chooser listener and server-reply
 * callback, so every event this screen handles lands on a method of this class and works on the
 * same fields.
 */
public class EditProfileIndividualActivity extends BaseActivity implements View.OnClickListener, ImageDelegate, ImageChooserListener, WebRequestInterface {

    /**
     * Handles the profile update reply. The loader and orientation lock set by updateProfile are
     * undone first, whatever the reply. Only an EntityResponse whose status is exactly "Success"
     * (case-sensitive equals) and whose result is non-null replaces the stored user, shows the
     * server message and moves to MainActivity. Any other status shows the message as a warning,
     * or nothing when the message is empty or null.
     */
    @Override

    public void responseFromServer(WebResponse response) {

        hideSweetLoader();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (response instanceof EntityResponse) {
            EntityResponse res = (EntityResponse) response;
            if (res.getStatus().equals("Success")) {
                if (res.getResult() != null) {
                    // The cast assumes a successful update returns a User; storing it replaces the
                    // copy this screen read in onCreate.
                    DataHolder.getInstance().setUser((User) res.getResult());
                    UIHelper.showShortToastInCenter(getApplicationContext(), "" + res.getMessage());
                    changeActivity(MainActivity.class, true);
                }
            } else {
                if (!Utils.isEmptyOrNull(res.getMessage())) {
                    showSweetWarningAlert("Ok", "Cancel", "", res.getMessage());
                }
            }
        }
    }

    /**
     * Replies shaped as lists are ignored by this screen.
     */
    @Override
    public void responseFromServer(ArrayListWebResponse response) {

    }

    /**
     * Only request code 1 gets a response here, a toast when the first result is granted; other
     * codes reach only the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Permission Granted, Now you can access External Stroage.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied, You cannot access External Stroage.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Redraws one of the two images through Utils.getImage from the URLs on the user field. Views
     * may only be changed on the main thread, so the work is posted with runOnUiThread. An
     * identifier of "imgCompany", in any letter case, refreshes the logo; any other identifier
     * refreshes the user photo.
     */
    @Override
    public void ImageDelegate(String identifier) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (identifier.equalsIgnoreCase("imgCompany")) {
                    imgCompany.setImageBitmap(Utils.getImage(user.getCompany_logo(), "imgCompany", EditProfileIndividualActivity.this));
                } else {
                    // As in setValues, the social image stands in for a missing photo URL.
                    imgUser.setImageBitmap(Utils.getImage(Utils.isEmptyOrNull(user.getPhoto_url())
                            ? Dataholder.getInstance().model.getImageUrl() : user.getPhoto_url(), "userImage", EditProfileIndividualActivity.this));
                }
            }
        });

    }

    /**
     * Overridden with no body, so a reload request leaves the screen as it is.
     */
    @Override
    public void reloadView() {

    }

    String accountType = "";
    private ImageView imgUser, imgLocHome, imgLocOffice;
    private ImageView imgCompany;
    private AnyTextView btnSignUp;
    private ImageChooserManager imageChooserManager;
    private int chooserType;
    /**
     * Path of a newly chosen profile photo, or null when none was picked; updateProfile uploads a
     * file only when this is non-empty. It is set first from choose() and then replaced in
     * onImageChosen.
     */
    private String userfilePath = null;
    /**
     * Same role as userfilePath, for the company logo.
     */
    private String companyfilePath = null;
    /**
     * These three hold the paths reported by the last ChosenImage and are written to the saved
     * state.
     */
    private String originalFilePath;
    private String thumbnailFilePath;
    private String thumbnailSmallFilePath;
    /**
     * Becomes true once an image comes back from the chooser, and is written to the saved state.
     */
    private boolean isActivityResultOver = false;
    private AnyEditTextView txtMiddleName, txtAddress, txtDesignation, txtCompanyName, txtWebsite, txtOccupation, txtCompanySlogan,
            txtFacebook, txtTwitter, txtLinkedin, txtSkype, txtOfficeAddress, txtNewPassword, txtOldPassword;

    private AnyEditTextView txtFirstName, txtLastName, txtUsername, txtEmail;

    /**
     * Country pickers for the mobile, home and office numbers; each goes with three number-part
     * fields whose text is joined with "-" on submit.
     */
    private SearchableSpinner txtMobile0, txtPhoneHome0, txtPhoneOffice0;
    private AnyEditTextView txtMobile1, txtMobile2, txtMobile3;
    private AnyEditTextView txtPhoneHome1, txtPhoneHome2, txtPhoneHome3;
    private AnyEditTextView txtPhoneOffice1, txtPhoneOffice2, txtPhoneOffice3;

    public static final String TAG = EditProfileIndividualActivity.class.getSimpleName();
    public TitleBar titleBar;
    /**
     * Snapshot of the stored user taken in onCreate; setValues and ImageDelegate read it, while
     * updateProfile builds a fresh User instead of changing this one.
     */
    User user;
    Object ObjImgPath;
    /**
     * Country list from DataHolder; spinner positions are indexes into its getResult() list, so
     * the lookups in setValues depend on that order.
     */
    Countries countryList;
    /**
     * Either "User" or "Company", set by onClick before the image dialog opens. chooseImage,
     * takePicture, reinitializeImageChooser and onImageChosen use it to pick the slot, and it
     * survives recreation under the "value" key.
     */
    String imageSlot;
    /**
     * latHome and longiHome are filled by onClick from the geocoded home address and sent by
     * updateProfile; they keep their previous value, null at first, when geocoding returns
     * nothing.
     */
    String latHome, latOffice, longiHome, longiOffice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView; calling it once
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_editprofile_individual);

        // Must be read before setValues, which builds the spinner adapters from it.
        countryList = DataHolder.getInstance().countries;

        titleBar = (TitleBar) findViewById(R.id.header_main);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        imgCompany = (ImageView) findViewById(R.id.imgCompany);
        txtEmail = (AnyEditTextView) findViewById(R.id.txtEmail);
        txtUsername = (AnyEditTextView) findViewById(R.id.txtUsername);
        txtFirstName = (AnyEditTextView) findViewById(R.id.txtFirstName);
        txtMiddleName = (AnyEditTextView) findViewById(R.id.txtMiddleName);
        txtLastName = (AnyEditTextView) findViewById(R.id.txtLastName);

        txtMobile0 = (SearchableSpinner) findViewById(R.id.txtMobile0);
        // Title of the search dialog this SearchableSpinner opens.
        txtMobile0.setTitle("Select Country");

        txtMobile1 = (AnyEditTextView) findViewById(R.id.txtMobile1);
        txtMobile2 = (AnyEditTextView) findViewById(R.id.txtMobile2);
        txtMobile3 = (AnyEditTextView) findViewById(R.id.txtMobile3);

        txtPhoneHome0 = (SearchableSpinner) findViewById(R.id.txtPhoneHome0);
        txtPhoneHome0.setTitle("Select Country");

        txtPhoneHome1 = (AnyEditTextView) findViewById(R.id.txtPhoneHome1);
        txtPhoneHome2 = (AnyEditTextView) findViewById(R.id.txtPhoneHome2);
        txtPhoneHome3 = (AnyEditTextView) findViewById(R.id.txtPhoneHome3);

        txtPhoneOffice0 = (SearchableSpinner) findViewById(R.id.txtPhoneOffice0);
        txtPhoneOffice0.setTitle("Select Country");

        txtPhoneOffice1 = (AnyEditTextView) findViewById(R.id.txtPhoneOffice1);
        txtPhoneOffice2 = (AnyEditTextView) findViewById(R.id.txtPhoneOffice2);
        txtPhoneOffice3 = (AnyEditTextView) findViewById(R.id.txtPhoneOffice3);

        txtFacebook = (AnyEditTextView) findViewById(R.id.txtFacebook);
        txtTwitter = (AnyEditTextView) findViewById(R.id.txtTwitter);
        txtLinkedin = (AnyEditTextView) findViewById(R.id.txtLinkedin);
        txtSkype = (AnyEditTextView) findViewById(R.id.txtSkype);
        txtAddress = (AnyEditTextView) findViewById(R.id.txtHomeAddress);
        txtOfficeAddress = (AnyEditTextView) findViewById(R.id.txtOfficeAddress);
        txtCompanySlogan = (AnyEditTextView) findViewById(R.id.txtCompanySlogan);
        txtCompanyName = (AnyEditTextView) findViewById(R.id.txtCompanyName);
        txtDesignation = (AnyEditTextView) findViewById(R.id.txtDesignation);
        txtOccupation = (AnyEditTextView) findViewById(R.id.txtOccupation);
        txtWebsite = (AnyEditTextView) findViewById(R.id.txtWebsite);
        txtOldPassword = (AnyEditTextView) findViewById(R.id.txtOldPassword);
        txtNewPassword = (AnyEditTextView) findViewById(R.id.txtNPassword);
        imgLocHome = (ImageView) findViewById(R.id.imgLocHome);
        imgLocOffice = (ImageView) findViewById(R.id.imgLocOffice);
        btnSignUp = (AnyTextView) findViewById(R.id.btnSignUp);
        btnSignUp.setText("Update");
        titleBar.showLeftButton(R.drawable.icon_logo);
        // The left title button closes the screen without sending anything.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setHeadingText("Edit Profile");
        // user has to be set before setValues, which reads it for every field; setListener needs
        // only the views bound above.
        user = DataHolder.getInstance().getUser();
        setListener();
        setValues();
        // After a recreation, a pending image result needs the chooser state saved before it.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooser_type");
            userfilePath = savedInstanceState.getString("media_path");
            companyfilePath = savedInstanceState.getString("company_media_path");
            imageSlot = savedInstanceState.getString("value");
        }

    }

    /**
     * Copies user into the form. For each phone number, an empty country code selects "United
     * States" and clears the parts, while a stored number is split on "-" into the part fields and
     * its country code is matched against the list ids to pick the spinner position. A country
     * code with an empty number changes neither the spinner nor the fields. The photo and company
     * logo are loaded last.
     */
    private void setValues() {
        ArrayAdapter countryAdapter = new ArrayAdapter(this, R.layout.spinner, countryList.getResult());
        ArrayList countryNames = new ArrayList((Utils.getCountryNames().values()));
        ArrayAdapter countryNameAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, countryNames);
        customCountriesSpinner countriesAdapter = new customCountriesSpinner(this, R.layout.spinner, countryList.getResult());


        // The three spinners share one customCountriesSpinner adapter over
        // countryList.getResult(), so a position in any of them is an index into that same list.
        txtMobile0.setAdapter(countriesAdapter);
        txtPhoneHome0.setAdapter(countriesAdapter);
        txtPhoneOffice0.setAdapter(countriesAdapter);

        txtUsername.setText(user.getUser_name());
        txtEmail.setText(user.getEmail());
        txtFirstName.setText(user.getF_name());
        txtMiddleName.setText(user.getM_name());
        txtLastName.setText(user.getL_name());
        txtCompanySlogan.setText(user.getCompany_slogan());


        // The auto-advance listeners react only to key events, so the setText calls below do not
        // move focus.
        autoTabEditText(txtMobile1, txtMobile2);
        autoTabEditText(txtMobile2, txtMobile3);
        // No stored mobile country code: the spinner goes to the index
        // Utils.getCountryCodeSelection gives for "United States" and the three parts are emptied.
        if (Utils.isEmptyOrNull(user.getcc_mobile())) {
            int index = Utils.getCountryCodeSelection(countryList.getResult(), "United States");
            txtMobile0.setSelection(index);
            txtMobile1.setText("");
            txtMobile2.setText("");
            txtMobile3.setText("");
        } else if (!Utils.isEmptyOrNull(user.getMobile_number())) {
            // Splitting on "-" matches how updateProfile joins the fields; "555-123-4567" yields
            // three parts and takes the length 3 branch, filling all three fields.
            String[] mobileParts = user.getMobile_number().split("-");
            for (int i = 0; i < mobileParts.length; i++) {
                if (mobileParts[i] == null || mobileParts[i] == "null" || mobileParts[i] == "") {
                    mobileParts[i] = "000";
                }
            }
            // Two parts fill only the first two fields; the third keeps the text it already had.
            if (mobileParts.length == 2) {
                txtMobile1.setText(mobileParts[0]);
                txtMobile2.setText(mobileParts[1]);
                int count = 0;

                // Counts entries until one whose id equals cc_mobile ignoring case; with no match,
                // count ends equal to the list size.
                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_mobile().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                // A count equal to the size means no id matched, so the first entry is selected:
                // for a list of 200 with no match, count is 200 and position 0 is used.
                txtMobile0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
            if (mobileParts.length == 3) {
                txtMobile1.setText(mobileParts[0]);
                txtMobile2.setText(mobileParts[1]);
                txtMobile3.setText(mobileParts[2]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_mobile().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtMobile0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }

            // Four parts fill the three fields; the fourth part is not placed in any field.
            if (mobileParts.length == 4) {
                txtMobile1.setText(mobileParts[0]);
                txtMobile2.setText(mobileParts[1]);
                txtMobile3.setText(mobileParts[2]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_mobile().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtMobile0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }

        }


        txtFacebook.setText(user.getFacebook_url());
        txtTwitter.setText(user.getTwitter_url());
        txtLinkedin.setText(user.getLinkedin_url());
        txtSkype.setText(user.getSkype_url());
        txtAddress.setText(user.getHome_address());
        txtOfficeAddress.setText(user.getOffice_address());
        txtCompanyName.setText(user.getCompany());
        txtDesignation.setText(user.getDesignation());

        autoTabEditText(txtPhoneHome1, txtPhoneHome2);
        autoTabEditText(txtPhoneHome2, txtPhoneHome3);
        // The home number follows the same rules as the mobile number, keyed on cc_home and
        // getHome_number.
        if (Utils.isEmptyOrNull(user.getcc_home())) {
            int index = Utils.getCountryCodeSelection(countryList.getResult(), "United States");
            txtPhoneHome0.setSelection(index);
            txtPhoneHome1.setText("");
            txtPhoneHome2.setText("");
            txtPhoneHome3.setText("");
        } else if (!Utils.isEmptyOrNull(user.getHome_number())) {
            String[] homeParts = user.getHome_number().split("-");
            for (int i = 0; i < homeParts.length; i++) {
                if (homeParts[i] == null) {
                    homeParts[i] = "000";
                }
            }

            if (homeParts.length == 2) {
                txtPhoneHome1.setText(homeParts[0]);
                txtPhoneHome2.setText(homeParts[1]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_home().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtPhoneHome0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
            if (homeParts.length == 3) {
                txtPhoneHome1.setText(homeParts[0]);
                txtPhoneHome2.setText(homeParts[1]);
                txtPhoneHome3.setText(homeParts[2]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_home().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtPhoneHome0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
            if (homeParts.length == 4) {
                txtPhoneHome1.setText(homeParts[0]);
                txtPhoneHome2.setText(homeParts[1]);
                txtPhoneHome3.setText(homeParts[2]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_home().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtPhoneHome0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
        }

        autoTabEditText(txtPhoneOffice1, txtPhoneOffice2);
        autoTabEditText(txtPhoneOffice2, txtPhoneOffice3);
        // The office number follows the same rules, keyed on cc_office and getOffice_number.
        if (Utils.isEmptyOrNull(user.getcc_office())) {
            int index = Utils.getCountryCodeSelection(countryList.getResult(), "United States");
            txtPhoneOffice0.setSelection(index);
            txtPhoneOffice1.setText("");
            txtPhoneOffice2.setText("");
            txtPhoneOffice3.setText("");
        } else if (!Utils.isEmptyOrNull(user.getOffice_number())) {
            String[] officeParts = user.getOffice_number().split("-");
            for (int i = 0; i < officeParts.length; i++) {
                if (officeParts[i] == null) {
                    officeParts[i] = "000";
                }
            }


            if (officeParts.length == 2) {
                txtPhoneOffice1.setText(officeParts[0]);
                txtPhoneOffice2.setText(officeParts[1]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_office().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtPhoneOffice0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
            if (officeParts.length == 3) {
                txtPhoneOffice1.setText(officeParts[0]);
                txtPhoneOffice2.setText(officeParts[1]);
                txtPhoneOffice3.setText(officeParts[2]);

                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_office().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtPhoneOffice0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
            if (officeParts.length == 4) {
                txtPhoneOffice1.setText(officeParts[0]);
                txtPhoneOffice2.setText(officeParts[1]);
                txtPhoneOffice3.setText(officeParts[2]);
                int count = 0;

                for (Countries.Result country : countryList.getResult()) {
                    if (user.getcc_office().equalsIgnoreCase(country.getId())) {
                        break;
                    }
                    count++;
                }
                txtPhoneOffice0.setSelection(count >= countryList.getResult().size() ? 0 : count);
            }
        }


        txtOccupation.setText(user.getOccupation());
        txtWebsite.setText(user.getWebsite());

        // A stored photo URL wins; otherwise the image URL on Dataholder's model is shown.
        // setBackgroundResource(0) clears the placeholder background so only the loaded bitmap
        // shows.
        if (!Utils.isEmptyOrNull(user.getPhoto_url())) {
            float radius = getResources().getDimension(R.dimen.detail_image_corner_radius);
            imgUser.setBackgroundResource(0);
            imgUser.setImageBitmap(Utils.getImage(user.getPhoto_url(), "userImage", EditProfileIndividualActivity.this));
        } else if (Dataholder.getInstance().model.getImageUrl() != null) {
            imgUser.setBackgroundResource(0);
            imgUser.setImageBitmap(Utils.getImage(Dataholder.getInstance().model.getImageUrl(), "userImage", EditProfileIndividualActivity.this));
        }
        if (!Utils.isEmptyOrNull(user.getCompany_logo())) {
            imgCompany.setBackgroundResource(0);
            // Picasso loads the logo asynchronously; fit() waits until the view is measured and
            // scales to its size. Both callbacks are empty, so a failed load leaves the view with
            // no image and its background already cleared.
            Picasso.get().load(user.getCompany_logo()).fit().into(imgCompany, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Returns the position of currentSelection among the keys of Utils.getCountryCodes(), or -1
     * when absent, as List.indexOf does. The spinner argument is not consulted, and the position
     * follows that map's key order.
     */
    private int getIndex(Spinner spinner, String currentSelection) {
        ArrayList list = new ArrayList(Utils.getCountryCodes().keySet());
        return list.indexOf(currentSelection);
    }

    /**
     * Reads every field, runs the checks in a fixed order and, only when all pass, builds a new
     * User and passes it with the password pair and any new image files to DataCenter. Only the
     * first failing check shows a message, and nothing is sent when any check fails.
     */
    public void updateProfile() {

        User updatedUser = new User();
        FormEditText allETFields[] = {txtEmail, txtUsername, txtFirstName, txtLastName, txtMobile1, txtMobile2, txtMobile3};
        boolean allValid = true;
        for (FormEditText field : allETFields) {
            // testValidity is called before && so every field runs its check and shows its own
            // error even after an earlier one failed; allValid && field.testValidity() would stop
            // at the first failure.
            allValid = field.testValidity() && allValid;
        }

        String email = txtEmail.getText().toString();
        String username = txtUsername.getText().toString();
        String fname = txtFirstName.getText().toString();
        String mname = txtMiddleName.getText().toString();
        String lname = txtLastName.getText().toString();
        Countries.Result mobileCountry = (Countries.Result) txtMobile0.getSelectedItem();
        // The parts are joined with "-", the separator setValues splits on: "555", "123", "4567"
        // become "555-123-4567".
        String mobile = txtMobile1.getText().toString() +
                "-" + txtMobile2.getText().toString() + "-"
                + txtMobile3.getText().toString();

        Countries.Result homeCountry = (Countries.Result) txtPhoneHome0.getSelectedItem();
        String phoneHome =
                txtPhoneHome1.getText().toString() + "-" + txtPhoneHome2.getText().toString() + "-"
                + txtPhoneHome3.getText().toString();

        Countries.Result officeCountry = (Countries.Result) txtPhoneOffice0.getSelectedItem();
        String phoneOffice =
                txtPhoneOffice1.getText().toString() + "-" + txtPhoneOffice2.getText().toString() + "-"
                + txtPhoneOffice3.getText().toString();

        String fb = txtFacebook.getText().toString();
        String twitter = txtTwitter.getText().toString();
        String linkedin = txtLinkedin.getText().toString();
        String skype = txtSkype.getText().toString();
        String homeAddress = txtAddress.getText().toString();
        String officeaddress = txtOfficeAddress.getText().toString();
        String companyName = txtCompanyName.getText().toString();
        String slogan = txtCompanySlogan.getText().toString();
        String designation = txtDesignation.getText().toString();
        String occupation = txtOccupation.getText().toString();
        String website = txtWebsite.getText().toString();
        String oldPassword = txtOldPassword.getText().toString();
        String newPassword = txtNewPassword.getText().toString();

        // The length counts the two dashes, so at least eight digits are needed: empty fields give
        // "--", length 2, and fail, while "555-123-4567" is 12 and passes.
        if (mobile.length() < 10) {
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_mobile_number_));
        } else if (!Utils.isValidEmail(email)) {
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_email_id_));
        } else if (Utils.isEmptyOrNull(fname)) {
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_name_));
        } else if (Utils.isEmptyOrNull(lname)) {
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_last_name_));
        } else if (oldPassword.length() > 0 && oldPassword.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please provide 6 character old password minimum.");
        } else if (newPassword.length() > 0 && newPassword.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please provide 6 character new password minimum.");
            return;
        } else if (newPassword.length() > 0 && oldPassword.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please provide 6 character old password minimum.");
        } else if (oldPassword.length() > 0 && newPassword.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please provide 6 character new password minimum.");
        } else if (slogan.length() > 50) {
            UIHelper.showShortToastInCenter(getApplicationContext(), "Please Company Slogan.(Cannot exceeds more than 50 characters)");
        } else if (allValid) {
            File companyLogoFile = null;
            // A file is attached only for an image chosen in this session; a null file means no
            // new image goes with the request.
            if (!Utils.isEmptyOrNull(companyfilePath))
                companyLogoFile = getFile(companyfilePath);

            File userPhotoFile = null;
            if (!Utils.isEmptyOrNull(userfilePath))
                userPhotoFile = getFile(userfilePath);

            // The photo and logo URLs are not copied; images travel only as the files above.
            updatedUser.setEmail(email);
            updatedUser.setUser_name(username);
            updatedUser.setF_name(fname);
            updatedUser.setM_name(mname);
            updatedUser.setL_name(lname);
            updatedUser.setCompany(companyName);
            updatedUser.setDesignation(designation);
            updatedUser.setOccupation(occupation);
            updatedUser.setWebsite(website);
            updatedUser.setMobile_number(mobile);
            updatedUser.setHome_number(phoneHome);
            updatedUser.setOffice_number(phoneOffice);
            updatedUser.setHome_address(homeAddress);
            updatedUser.setOffice_address(officeaddress);
            updatedUser.setFacebook_url(fb);
            updatedUser.setTwitter_url(twitter);
            updatedUser.setLinkedin_url(linkedin);
            updatedUser.setSkype_url(skype);
            // Country codes are the ids of the selected spinner entries, the same ids setValues
            // matched against.
            updatedUser.setcc_mobile(mobileCountry.getId());
            updatedUser.setcc_office(officeCountry.getId());
            updatedUser.setcc_home(homeCountry.getId());
            updatedUser.setLatitude(latHome);
            updatedUser.setLongitude(longiHome);
            updatedUser.setCompany_slogan(slogan);
            updatedUser.setModified_by("");
            // The loader and orientation lock last until responseFromServer; with the sensor off,
            // turning the device does not recreate the activity while the request is pending.
            showSweetLoader();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            // The fixed string "individual" is passed along with the user, and this activity
            // receives the reply through its WebRequestInterface methods.
            DataCenter.getInstance().updateProfile(updatedUser, oldPassword, newPassword, companyLogoFile, userPhotoFile, "individual", this);
        }
    }


    /**
     * Routes taps on both images, the update button and both location icons to onClick.
     */
    private void setListener() {
        imgUser.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        imgLocHome.setOnClickListener(this);
        imgLocOffice.setOnClickListener(this);

    }

    /**
     * Moves focus to nextEditText once editText holds exactly three characters. It reacts to key
     * events only, which hardware keys send but soft keyboards may not; returning false lets the
     * view still handle the key. Only the first two fields of each number are wired, so the last
     * field takes any length.
     */
    private void autoTabEditText(final AnyEditTextView editText, final AnyEditTextView nextEditText) {
        editText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (editText.getText().toString().length() == 3) {
                    nextEditText.requestFocus();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // Network and double-tap checks come first; without a connection only a warning is
                // shown.
                if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                    if (!isDoubleClick()) {

                        // A non-empty home address is geocoded first so its coordinates go out
                        // with the update; when geocoding returns null the earlier coordinates are
                        // kept. Either way updateProfile runs.
                        if (!Utils.isEmptyOrNull(txtAddress.getText().toString())) {
                            Location loc = getLocationFromAddress(txtAddress.getText().toString());
                            if (loc != null) {
                                latHome = String.valueOf(loc.getLatitude());
                                longiHome = String.valueOf(loc.getLongitude());
                                Applog.Debug(TAG, "onSignUp Clicked");
                            }

                            updateProfile();
                        } else {
                            updateProfile();
                        }
                    }
                } else {
                    showSweetWarningAlert("Ok", "Cancel", "", "Could not connect to server, Please try again later.");
                }

                break;

            // imageSlot tells the chooser callbacks which image slot a picked picture belongs to.
            case R.id.imgUser:
                Applog.Debug(TAG, "onImageUser Clicked");
                imageSlot = "User";
                imageAlertDialog();

                break;

            case R.id.imgCompany:
                Applog.Debug(TAG, "onImageUser Clicked");
                imageSlot = "Company";
                imageAlertDialog();

                break;

            case R.id.imgLocHome:
                // The home lookup needs both location permissions; without them a permission
                // request is made and nothing else happens on this tap.
                if (PermissionHelper.isAuthorized(EditProfileIndividualActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        PermissionHelper.isAuthorized(EditProfileIndividualActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (!isDoubleClick()) {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            // The Handler is created on the main thread, so post runs the lookup
                            // on a later pass of the main loop and the text can be set directly.
                            // showCurrentLocation is called twice, once for the null check and
                            // once for getAddress.
                            final Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (showCurrentLocation() != null) {
                                        List<Address> addresses = getAddress(showCurrentLocation());
                                        if (addresses !=
                                                null) {
                                            String address = addresses.get(0).getAddressLine(0);
                                            String city = addresses.get(0).getLocality();
                                            String state = addresses.get(0).getAdminArea();
                                            String country = addresses.get(0).getCountryName();
                                            // Address line, locality, admin area and country of
                                            // the first result are joined with commas and no
                                            // spaces; a null part appears as "null".
                                            txtAddress.setText(address + "," + city + "," + state + "," + country);
                                        }
                                    }
                                }
                            });
                        } else {
                            Utils.showGPSDisabledAlertToUser(EditProfileIndividualActivity.this);
                        }

                    }
                } else {
                    PermissionHelper.requestForPermission(EditProfileIndividualActivity.this, PermissionHelper.LOCATION);
                }


                break;

            case R.id.imgLocOffice:
                // Same lookup as the home icon, written into the office address field.
                if (!isDoubleClick()) {
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showCurrentLocation() != null) {
                                    List<Address> addresses = getAddress(showCurrentLocation());
                                    if (addresses !=
                                            null) {
                                        String address = addresses.get(0).getAddressLine(0);
                                        String city = addresses.get(0).getLocality();
                                        String state = addresses.get(0).getAdminArea();
                                        String country = addresses.get(0).getCountryName();
                                        txtOfficeAddress.setText(address + "," + city + "," + state + "," + country);
                                    }
                                }
                            }
                        });
                    } else {
                        Utils.showGPSDisabledAlertToUser(EditProfileIndividualActivity.this);
                    }

                }
                break;
        }
    }

    /**
     * Shows the upload dialog: "gallery" opens the picker after a storage permission check, any
     * other answer opens the camera after a camera permission check. A missing permission triggers
     * a request instead, and the picker is not opened on that tap.
     */
    private void imageAlertDialog() {
        UploadImageDialog dialog = UploadImageDialog.newInstance();
        dialog.setButtonClicked(new UploadImageDialog.ButtonClicked() {
            @Override
            public void onClicked(String text) {
                if (text.equals("gallery")) {
                    if (PermissionHelper.isAuthorized(EditProfileIndividualActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        chooseImage();
                    } else {
                        PermissionHelper.requestForPermission(EditProfileIndividualActivity.this, PermissionHelper.STORAGE);
                    }


                } else {

                    if (PermissionHelper.isAuthorized(EditProfileIndividualActivity.this, Manifest.permission.CAMERA)) {
                        takePicture();
                    } else {
                        PermissionHelper.requestForPermission(EditProfileIndividualActivity.this, PermissionHelper.CAMERA);
                    }


                }
            }
        });

        dialog.show(getSupportFragmentManager(), null);
    }

    private File getFile(String filePath) {
        return new File(filePath);
    }

    /**
     * onCreate reads back chooser_type, media_path, company_media_path and value; orig, thumb,
     * thumbs and activity_result_over are also written but are read nowhere in this class.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "Saving Stuff");
        Log.i(TAG, "Chooser Type: " + chooserType);

        outState.putBoolean("activity_result_over", isActivityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", userfilePath);
        outState.putString("company_media_path", companyfilePath);
        outState.putString("value", imageSlot);
        outState.putString("orig", originalFilePath);
        outState.putString("thumb", thumbnailFilePath);
        outState.putString("thumbs", thumbnailSmallFilePath);
        super.onSaveInstanceState(outState);
    }


    /**
     * choose() returns the path the picked image will use. It is kept in the user or company slot
     * according to imageSlot; on an exception the slot keeps its previous path.
     */
    private void chooseImage() {
        // pick an image from the gallery
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        // The listener is set before choose() because results come back through onImageChosen and
        // onError.
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            if (imageSlot.equals("User")) {
                userfilePath = imageChooserManager.choose();
            } else if (imageSlot.equals("Company")) {
                companyfilePath = imageChooserManager.choose();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as chooseImage, but with the capture request type, so choose() starts the camera.
     */
    private void takePicture() {
        // capture an image with the camera
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            if (imageSlot.equals("User")) {
                userfilePath = imageChooserManager.choose();
            } else if (imageSlot.equals("Company")) {
                companyfilePath = imageChooserManager.choose();
            }
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the chooser for the slot that imageSlot names. It needs chooserType and the matching
     * path to still hold the values from before the picker opened.
     */
    private void reinitializeImageChooser() {
        // A new manager starts without a listener, so it is set again before reinitialize.
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        if (imageSlot.equals("User")) {
            imageChooserManager.reinitialize(userfilePath);
        } else if (imageSlot.equals("Company")) {
            imageChooserManager.reinitialize(companyfilePath);
        }

    }

    /**
     * Only successful results for the two chooser request codes are passed on. A null manager
     * means this is a new activity instance created while the picker was open, so it is rebuilt
     * from the restored fields before submit hands the result to the chooser, which answers
     * through onImageChosen or onError.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "OnActivityResult");
        Log.i(TAG, "Chooser Type: " + chooserType);
        if (resultCode == RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    /**
     * Chooser callbacks may arrive off the main thread, so view updates are posted with
     * runOnUiThread. The three reported paths are stored first, then the image is shown in the
     * slot imageSlot names and that slot's upload path is replaced with the real file path.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isActivityResultOver = true;
                originalFilePath = image.getFilePathOriginal();
                thumbnailFilePath = image.getFileThumbnail();
                thumbnailSmallFilePath = image.getFileThumbnailSmall();
                if (image != null) {
                    Log.i(TAG, "Chosen Image: Is not null");
                    // imageSlot decides the slot. The user photo path is resolved from the original
                    // file, the company logo path from the thumbnail.
                    if (imageSlot.equals("User")) {
                        loadImage(imgUser, image.getFilePathOriginal());
                        Uri selectedImage = Uri.parse(image.getFilePathOriginal());
                        Bitmap bitmap = checkifImageRotated(new File(image.getFileThumbnail()));
                        // This path replaces the one choose() returned and is what updateProfile
                        // reads when building the upload file.
                        userfilePath = CameraHelper.getRealPathFromURI(selectedImage, EditProfileIndividualActivity.this);

                    } else if (imageSlot.equals("Company")) {
                        loadImage(imgCompany, image.getFilePathOriginal());
                        Uri selectedImage = Uri.parse(image.getFileThumbnail());
                        companyfilePath = CameraHelper.getRealPathFromURI(selectedImage, EditProfileIndividualActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Loads the file center-cropped to the view's width and height, which are read from the view
     * at the moment of the call.
     */
    private void loadImage(ImageView img, String filePath) {
        Picasso.get()
                .load(Uri.fromFile(new File(filePath)))
                .centerCrop()
                .resize(img.getWidth(), img.getHeight())
                .into(img);
    }

    /**
     * Reports a chooser failure; the reason is only logged and the user sees a fixed message.
     */
    @Override

    public void onError(final String reason) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "OnError: " + reason);
                UIHelper.showLongToastInCenter(EditProfileIndividualActivity.this, "Could not fetch image please try again.");
            }
        });
    }

    /**
     * Reads the EXIF orientation and, for 90, 180 or 270, decodes the image and returns a copy
     * turned to match. For any other orientation, and on any exception, it returns null, so a
     * caller gets null both for upright images and for failures.
     */
    public static Bitmap checkifImageRotated(File imageFile) {
        try {
            ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Applog.Debug("Orientation", "90");
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    Applog.Debug("Orientation", "180");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // A turn of -90 degrees is the same as 270 degrees clockwise.
                    rotate = -90;
                    Applog.Debug("Orientation", "270");
                    break;
            }
            // The whole image is decoded at full size, with no sampling.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile), null, null);
            if (rotate != 0) {
                // Getting width & height of the given image.
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // Setting pre rotate
                Matrix mtx = new Matrix();
                // The turn is about the origin; createBitmap applies it to the whole source and
                // sizes the new bitmap to fit, so a 4000 by 3000 image turned 90 degrees comes
                // back 3000 by 4000.
                mtx.setRotate(rotate);

                // Rotating Bitmap
                return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
            }
            // No rotation needed: nothing is returned
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the bitmap into the device media store under the title "Title" and returns the URI
     * the store gives back; insertImage receives the bitmap itself, not the compressed JPEG bytes.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


}
