/*
 * Edit-profile screen for a corporate account. It fills a form from the user held in DataHolder,
 * lets the user change contact, company, social and password fields, and lets them pick a personal
 * photo and a company logo from the gallery or camera. On submit it validates the form and sends a
 * new User built from the fields to DataCenter.updateProfile, and the reply comes back through
 * responseFromServer. For images, a click sets imageSlot, the dialog checks permissions, and
 * chooseImage or takePicture stores the chooser's path for that slot. onActivityResult passes the
 * result to ImageChooserManager, whose onImageChosen callback shows a preview and replaces the
 * stored path.
 */
package com.lorsavex.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;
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
import com.lorsavex.helpers.TransformationHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.ui.dialog.UploadImageDialog;
import com.lorsavex.ui.transformation.TransformationType;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.lorsavex.ui.views.customCountriesSpinner;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for four views, the image chooser's listener and the receiver of
 * the web reply, so all three flows come back into this one instance.
 */
public class EditProfileCorporationActivity extends BaseActivity implements View.OnClickListener, ImageChooserListener, WebRequestInterface {

    public static final String TAG = EditProfileCorporationActivity.class.getSimpleName();
    public TitleBar titleBar;
    /**
     * Profile read from DataHolder in onCreate and used only to fill the form; updateProfile sends
     * a separate, newly built User.
     */
    User user;
    private ImageView imgUser, imgLoc,imgCompany;
    private AnyEditTextView txtEmail, txtUsername;
    private Spinner txtPhoneOffice0;
    private AnyEditTextView txtPhoneOffice1, txtPhoneOffice2, txtPhoneOffice3, txtFacebook, txtTwitter, txtLinkedin, txtSkype, txtAddress, txtCompanySlogan;
    private AnyEditTextView txtCompanyName, txtWebsite, txtContactPersonal, txtIndustry,txtOldPassword,txtNewPassword;
    private AnyTextView btnSignUp;

    private ImageChooserManager imageChooserManager;
    /**
     * Holds the last chooser request code; it is saved in the bundle so reinitializeImageChooser
     * can rebuild a manager of the same kind after recreation.
     */
    private int chooserType;

    /**
     * These three paths are set in onImageChosen and written to the bundle under "orig", "thumb"
     * and "thumbs".
     */
    private String originalFilePath;
    private String thumbnailFilePath;
    private String thumbnailSmallFilePath;
    /**
     * Each slot first holds the path returned by choose(), then the thumbnail's real path after
     * onImageChosen; a null or empty value means no new image, and updateProfile then passes a
     * null File for that slot.
     */
    private String userfilePath=null,companyfilePath=null;
    /**
     * Set to true once an image arrives and saved in the bundle.
     */
    private boolean isActivityResultOver = false;

    /**
     * Comes from DataHolder; its result list backs the country-code spinner and the country lookup
     * in setValues, so it must be loaded before this screen opens.
     */
    Countries countryList;
    Object ObjImgPath;
    /**
     * imageSlot is "User" or "Company" and marks which image the chooser is picking for.
     */
    String latHome, longiHome,latOffice,longiOffice,imageSlot;
     /**
      * Sent unchanged with every profile update.
      */
     String accountType="corporate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects the call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_editprofile_corporation);
        Gson gson = new Gson();
        countryList = DataHolder.getInstance().countries;

        titleBar = findViewById(R.id.header_main);
        imgUser = findViewById(R.id.imgUser);
        imgCompany=findViewById(R.id.imgCompany);

        txtEmail = findViewById(R.id.txtEmail);
        txtUsername = findViewById(R.id.txtUsername);
        txtPhoneOffice0 = findViewById(R.id.txtMobile0);
        txtPhoneOffice1 = findViewById(R.id.txtMobile1);
        txtPhoneOffice2 = findViewById(R.id.txtMobile2);
        txtPhoneOffice3 = findViewById(R.id.txtMobile3);
        txtFacebook = findViewById(R.id.txtFacebook);
        txtTwitter = findViewById(R.id.txtTwitter);
        txtLinkedin = findViewById(R.id.txtLinkedin);
        txtSkype = findViewById(R.id.txtSkype);
        txtAddress = findViewById(R.id.txtAddress);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        txtCompanySlogan=findViewById(R.id.txtCompanySlogan);
        txtContactPersonal = findViewById(R.id.txtContactPersonal);
        txtIndustry = findViewById(R.id.txtIndustry);
        txtWebsite = findViewById(R.id.txtWebsite);
        txtOldPassword=findViewById(R.id.txtOldPassword);
        txtNewPassword=findViewById(R.id.txtNPassword);
        imgLoc = findViewById(R.id.imgLoc);
        btnSignUp = findViewById(R.id.btnSignUp);
        // The layout's button is relabelled because this screen submits an update.
        btnSignUp.setText("Update");

        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileCorporationActivity.this.finish();
            }
        });
        titleBar.setHeadingText("Edit Profile");
        // Must be read before setValues, which reads every field of it.
        user=DataHolder.getInstance().getUser();
        setListener();
        setValues();
        // After a recreation, a pending image result needs the chooser state saved before it.
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState. They are restored after
            // setValues, so they do not change the form; only the chooser state used by
            // onActivityResult depends on them.
            chooserType = savedInstanceState.getInt("chooser_type");
            userfilePath = savedInstanceState.getString("media_path");
            companyfilePath = savedInstanceState.getString("company_media_path");
            imageSlot = savedInstanceState.getString("value");
        }
    }
/*
Get Spinner Index from the country codes
 */

    private int getIndex(Spinner spinner, String myString) {
        // Returns the position of myString in the key set of Utils.getCountryCodes(), or -1 if it
        // is absent, so the result follows that map's iteration order.
        return new ArrayList<String>(Utils.getCountryCodes().keySet()).indexOf(myString);
    }
/*
Set Default value in fields
 */

    private void setValues() {
        ArrayList<String> countryNames = new ArrayList<>(Utils.getCountryNames().values());
        ArrayAdapter<Countries.Result> countryAdapter = new ArrayAdapter<Countries.Result>(EditProfileCorporationActivity.this, R.layout.spinner, countryList.getResult());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, countryNames);
        // Only this adapter is attached, so spinner position i is index i of
        // countryList.getResult(), and updateProfile can cast the selected item to
        // Countries.Result.
        customCountriesSpinner adapter = new customCountriesSpinner(EditProfileCorporationActivity.this, R.layout.spinner, countryList.getResult());
        txtPhoneOffice0.setAdapter(adapter);

        txtUsername.setText(user.getUser_name());
        txtEmail.setText(user.getEmail());
        txtFacebook.setText(user.getFacebook_url());
        txtTwitter.setText(user.getTwitter_url());
        txtLinkedin.setText(user.getLinkedin_url());
        txtSkype.setText(user.getSkype_url());
        txtAddress.setText(user.getOffice_address());
        txtCompanySlogan.setText(user.getCompany_slogan());

        // Chains the three number fields so that a full three-character part moves focus on: first
        // to second, then second to third.
        autoTabEditText(txtPhoneOffice1, txtPhoneOffice2);
        autoTabEditText(txtPhoneOffice2, txtPhoneOffice3);

        // With no stored office country, the spinner defaults to the United States entry and all
        // three number fields are cleared.
        if (Utils.isEmptyOrNull(user.getcc_office())) {
            int posInMap = Utils.getCountryCodeSelection(countryList.getResult(), "United States");
            txtPhoneOffice0.setSelection(posInMap);
            txtPhoneOffice1.setText("");
            txtPhoneOffice2.setText("");
            txtPhoneOffice3.setText("");
        } else {
            if (!Utils.isEmptyOrNull(user.getOffice_number())) {
                // The office number is stored as dash-separated parts, and empty or literal "null"
                // parts become "000". For example, "555--4567" splits into ["555","","4567"] and
                // is shown as 555, 000, 4567. Java's split drops trailing empty strings, so
                // "555-123-" gives two parts.
                String numberParts[] = user.getOffice_number().split("-");
                for (int i = 0; i < numberParts.length; i++) {
                    if (numberParts[i] == null || "null".equals(numberParts[i]) || numberParts[i].isEmpty()) {
                        numberParts[i] = "000";
                    }
                }
                // Two parts fill the first two fields. A part count other than 2, 3 or 4 leaves
                // the spinner and number fields as the layout set them.
                if (numberParts.length == 2) {
                    int position = 0;
                    // The loop finds the index of the country whose id matches getcc_office,
                    // ignoring case. position is increased only when no match breaks the loop, so
                    // a match at index k leaves k, and no match leaves size().
                    for (Iterator<Countries.Result> it = countryList.getResult().iterator(); it.hasNext(); position++) {
                        Countries.Result c = it.next();
                        String callingCode = "+" + c.getCallingCode();

                        if (user.getcc_office().equalsIgnoreCase(c.getId())) {
                            break;
                        }
                    }
                    // The size() value that means no match is mapped to the first country.
                    txtPhoneOffice0.setSelection(position >= countryList.getResult().size() ? 0 : position);
                    txtPhoneOffice1.setText(numberParts[0]);
                    txtPhoneOffice2.setText(numberParts[1]);
                }
                // Three parts fill all three number fields in order.
                if (numberParts.length == 3) {
                    int position = 0;
                    for (Iterator<Countries.Result> it = countryList.getResult().iterator(); it.hasNext(); position++) {
                        Countries.Result c = it.next();
                        String callingCode = "+" + c.getCallingCode();

                        if (user.getcc_office().equalsIgnoreCase(c.getId())) {
                            break;
                        }
                    }
                    txtPhoneOffice0.setSelection(position >= countryList.getResult().size() ? 0 : position);
                    txtPhoneOffice1.setText(numberParts[0]);
                    txtPhoneOffice2.setText(numberParts[1]);
                    txtPhoneOffice3.setText(numberParts[2]);
                }
                // With four parts, the three number fields take the first three parts.
                if (numberParts.length == 4) {
                    int position = 0;
                    for (Iterator<Countries.Result> it = countryList.getResult().iterator(); it.hasNext(); position++) {
                        Countries.Result c = it.next();
                        String callingCode = "+" + c.getCallingCode();

                        if (user.getcc_office().equalsIgnoreCase(c.getId())) {
                            break;
                        }
                    }
                    txtPhoneOffice0.setSelection(position >= countryList.getResult().size() ? 0 : position);
                    txtPhoneOffice1.setText(numberParts[0]);
                    txtPhoneOffice2.setText(numberParts[1]);
                    txtPhoneOffice3.setText(numberParts[2]);
                }
            }
        }

        txtCompanyName.setText(user.getCompany());
        txtWebsite.setText(user.getWebsite());
        txtContactPersonal.setText(user.getContact_personal());
        txtIndustry.setText(user.getIndustry());

        // Picasso's fit() waits until the view is measured before sizing the square crop; the
        // empty callback means a failed load simply leaves the layout's default image.
        if (!Utils.isEmptyOrNull(user.getPhoto_url())) {
            float radius = getResources().getDimension(R.dimen.detail_image_corner_radius);
            Picasso.get().load(user.getPhoto_url()).transform(TransformationHelper.getTransformation( TransformationType.CropSquare,EditProfileCorporationActivity.this,0)).fit().into(imgUser, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        // The company logo loads the same way into its own view.
        if (!Utils.isEmptyOrNull(user.getCompany_logo())) {
            float radius = getResources().getDimension(R.dimen.detail_image_corner_radius);
            Picasso.get().load(user.getCompany_logo()).transform(TransformationHelper.getTransformation( TransformationType.CropSquare,EditProfileCorporationActivity.this,0)).fit().into(imgCompany, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

    }


    //to manage the focus of edittext
    private void autoTabEditText(final AnyEditTextView editText, final AnyEditTextView nextEditText) {
        // Checks the text length on each key event the view receives; at exactly three characters
        // focus jumps to the next field. Returning false lets the key still reach the field as
        // normal.
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String text = editText.getText().toString();
                if (text.length() == 3) {
                    nextEditText.requestFocus();
                }
                return false;
            }
        });
    }

/*
Update method and API calling with request
 */

    public void updateProfile() {

        // This local User shadows the field and carries only what the form supplies.
        User user = new User();
        // These fields have validators; the array compiles only because AnyEditTextView is a
        // FormEditText.
        FormEditText[] allFields = {txtEmail, txtUsername, txtCompanyName,  txtPhoneOffice1, txtPhoneOffice2, txtPhoneOffice3};

        String email = txtEmail.getText().toString();
        String username = txtUsername.getText().toString();
        Countries.Result selectedCountry = (Countries.Result)txtPhoneOffice0.getSelectedItem();
        // The parts are joined with dashes, so "555", "123", "4567" becomes "555-123-4567" (12
        // characters). Empty fields still add the two dashes, so the length check below needs at
        // least 8 digits in total.
        String office_number = txtPhoneOffice1.getText().toString() + "-" + txtPhoneOffice2.getText().toString() + "-" + txtPhoneOffice3.getText().toString();
        String fb_url = txtFacebook.getText().toString();
        String tw_url = txtTwitter.getText().toString();
        String linkedin_url = txtLinkedin.getText().toString();
        String skype_url = txtSkype.getText().toString();
        String addr_office = txtAddress.getText().toString();
        String companySlogan=txtCompanySlogan.getText().toString();
        String company_name = txtCompanyName.getText().toString();
        String website = txtWebsite.getText().toString();
        String contactpersonal = txtContactPersonal.getText().toString();
        String industry = txtIndustry.getText().toString();
        String oldpass=txtOldPassword.getText().toString();
        String newpass=txtNewPassword.getText().toString();
        boolean isAllValid = true;
        // testValidity is called before the && so every field runs its check and shows its own
        // error, even after one has failed.
        for (FormEditText field : allFields) {
            isAllValid = field.testValidity() && isAllValid;
        }

        // The checks run in order and only the first failure is shown as a toast; nothing is sent
        // unless every check passes.
        if(office_number.length()<10){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_office_number_));
        }
        else if(!Utils.isValidEmail(email)){
            UIHelper.showShortToastInCenter(getApplicationContext(), getString(R.string.please_provide_a_valid_email_id_));
        }
        else if (oldpass.length() > 0 && oldpass.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(),"Please provide 6 character old password minimum.");
        }
        else if (newpass.length() > 0 && newpass.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(),"Please provide 6 character new password minimum.");
        }
        else if (newpass.length() > 0 && oldpass.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(),"Please provide 6 character old password minimum.");
        }
        else if (oldpass.length() > 0 && newpass.length() < 6) {
            UIHelper.showShortToastInCenter(getApplicationContext(),"Please provide 6 character new password minimum.");
        }
        else if(companySlogan.length()>50){
            UIHelper.showShortToastInCenter(getApplicationContext(),"Please Company Slogan.(Cannot exceeds more than 50 characters)");
        }
        else if (isAllValid) {

            // A File is built only for a slot where an image was chosen; the other slot goes to
            // the request as null.
            File companylogoFile = null,userlogoFile=null;
            if (!Utils.isEmptyOrNull(companyfilePath)) {
                companylogoFile = getFile(companyfilePath);
            }

            if (!Utils.isEmptyOrNull(userfilePath)) {
                userlogoFile=getFile(userfilePath);
            }

            user.setEmail(email);
            user.setUser_name(username);
            user.setCompany(company_name);
            user.setWebsite(website);

            user.setOffice_number(office_number);
            user.setOffice_address(addr_office);

            user.setFacebook_url(fb_url);
            user.setTwitter_url(tw_url);
            user.setLinkedin_url(linkedin_url);
            user.setSkype_url(skype_url);

            user.setcc_office(selectedCountry.getId());
            // These coordinates come from geocoding in onClick. They stay null if the address was
            // empty or never resolved, and keep an earlier value if a later geocode fails.
            user.setLatitude(latHome);
            user.setLongitude(longiHome);

            user.setContact_personal(contactpersonal);
            user.setIndustry(industry);

            user.setModified_by("");
            user.setCompany_slogan(companySlogan);

            // The loader shown here is hidden at the start of responseFromServer.
            showSweetLoader();
            // Passing this as the callback sends the server reply to responseFromServer.
            DataCenter.getInstance().updateProfile(user,oldpass,newpass, companylogoFile, userlogoFile,accountType, this);


        }
    }


    private void setListener() {
        imgUser.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        imgLoc.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btnSignUp:

                // The network check comes first; without a connection a warning is shown and the
                // isDoubleClick guard is not reached.
                if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                    if (!this.isDoubleClick()) {
                        if (!Utils.isEmptyOrNull(txtAddress.getText().toString())) {
                            // The typed address is geocoded to coordinates before the update, and
                            // the update goes ahead whether or not a location is found.
                            Location currentLocationHome = getLocationFromAddress(txtAddress.getText().toString());

                            if (currentLocationHome != null) {
                                latHome = String.valueOf(currentLocationHome.getLatitude());
                                longiHome = String.valueOf(currentLocationHome.getLongitude());
                                Applog.Debug(TAG, "onSignUp Clicked");

                            }
                            updateProfile();
                        } else {
                            updateProfile();
                        }
                    }
                } else
                    showSweetWarningAlert("Ok", "Cancel", "", "Could not connect to server, Please try again later.");
                break;

            case R.id.imgCompany:

                // The log tag reads "onImageUser" in both image branches.
                Applog.Debug(TAG, "onImageUser Clicked");
                // imageSlot picks which image and path the chooser result updates. It is set before
                // the dialog opens and read in chooseImage, takePicture, reinitializeImageChooser
                // and onImageChosen.
                imageSlot="Company";
                imageAlertDialog();
                break;

            case R.id.imgLoc:
                // The location button works only with the GPS provider enabled; otherwise the user
                // gets the alert to turn it on.
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Utils.showGPSDisabledAlertToUser(EditProfileCorporationActivity.this);
                } else {
                    // The Runnable is posted to this thread's Looper, so it runs after the click
                    // handler returns.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {

                        public void run() {
                            if (showCurrentLocation() != null) {
                                List<Address> address = getAddress(showCurrentLocation());
                                String knownName = address.get(0).getAddressLine(0);
                                String city = address.get(0).getLocality();
                                String state = address.get(0).getAdminArea();
                                String country = address.get(0).getCountryName();
                                // The address field is filled as "line,city,state,country" from
                                // the first result of the reverse lookup.
                                txtAddress.setText(knownName + "," + city + "," + state + "," + country);
                            }
                        }
                    });
                }
                break;
            case R.id.imgUser:
                Applog.Debug(TAG, "onImageUser Clicked");
                imageSlot="User";
                imageAlertDialog();
                break;

        }
    }


    private void imageAlertDialog() {
        UploadImageDialog dialog = UploadImageDialog.newInstance();
        dialog.setButtonClicked(new UploadImageDialog.ButtonClicked() {
            @Override
            public void onClicked(String cliked) {
                // Only the exact string "gallery" opens the gallery; any other value goes to the
                // camera path.
                if (cliked.equals("gallery")) {
                    // Without the permission, a request is made and no chooser is started in this
                    // call.
                    if (PermissionHelper.isAuthorized(EditProfileCorporationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        chooseImage();
                    } else {
                        PermissionHelper.requestForPermission(EditProfileCorporationActivity.this, PermissionHelper.STORAGE);
                    }
                } else {
                    if (PermissionHelper.isAuthorized(EditProfileCorporationActivity.this, Manifest.permission.CAMERA)) {
                        takePicture();
                    } else {
                        PermissionHelper.requestForPermission(EditProfileCorporationActivity.this, PermissionHelper.CAMERA);
                    }
                }
            }
        });
        dialog.show(getSupportFragmentManager(), null);

    }

    private File getFile(String filepath) {
        // Wraps the path without checking that the file exists.
        return new File(filepath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "Saving Stuff");
        Log.i(TAG, "Chooser Type: " + chooserType);
        // Of these keys, onCreate reads back chooser_type, media_path, company_media_path and
        // value.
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

    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        // imageSlot must already be set by onClick; the path choose() returns is kept for the slot
        // so the manager can be rebuilt after the activity is recreated.
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            if(imageSlot.equals("User")){
                userfilePath = imageChooserManager.choose();
            }
           else if (imageSlot.equals("Company")){
                companyfilePath = imageChooserManager.choose();
            }

        } catch (IllegalArgumentException e) {
            // On failure the stack trace is printed and that slot's path keeps its earlier value.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        // Does the same as chooseImage, but with the capture request code so the camera is used.
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            if(imageSlot.equals("User")){
                userfilePath = imageChooserManager.choose();
            }
            else if (imageSlot.equals("Company")){
                companyfilePath = imageChooserManager.choose();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reinitializeImageChooser() {
        // Used when the activity was recreated while the chooser was open, since the manager
        // itself is not saved. It rebuilds the manager from the restored chooser type and the
        // current slot's path.
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        if(imageSlot.equals("User")){
            imageChooserManager.reinitialize(userfilePath);
        }
        else if (imageSlot.equals("Company")){
            imageChooserManager.reinitialize(companyfilePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "OnActivityResult");
        Log.i(TAG, "Chooser Type: " + chooserType);
        // Only successful results with one of the two chooser request codes are handled; other
        // results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                // The manager is null after recreation, so it is rebuilt before submit.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // submit processes the returned image and reports through onImageChosen or
                // onError.
                imageChooserManager.submit(requestCode, intent);
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {

        // Both chooser callbacks post their work with runOnUiThread because they update views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isActivityResultOver = true;
                originalFilePath = image.getFilePathOriginal();
                thumbnailFilePath = image.getFileThumbnail();
                thumbnailSmallFilePath = image.getFileThumbnailSmall();
                if (image != null) {
                    Log.i(TAG, "Chosen Image: Is not null");
                    if(imageSlot.equals("User"))
                    {
                        // The preview uses the original file, while the path kept for upload is
                        // the thumbnail's real path resolved through CameraHelper.
                        loadImage(imgUser, image.getFilePathOriginal());
                        Uri uri = Uri.parse(image.getFileThumbnail());
                        userfilePath = CameraHelper.getRealPathFromURI(uri, EditProfileCorporationActivity.this);
                    }
                    else if(imageSlot.equals("Company"))
                    {
                        loadImage(imgCompany, image.getFilePathOriginal());
                        Uri uri = Uri.parse(image.getFileThumbnail());
                        // This replaces the path set by choose(), so updateProfile uploads the
                        // thumbnail file.
                        companyfilePath = CameraHelper.getRealPathFromURI(uri, EditProfileCorporationActivity.this);
                    }



                }
            }
        });


    }

    private void loadImage(ImageView imageView, String filePath) {
        // The image is centre-cropped to the view's current width and height.
        Uri uriImage = Uri.fromFile(new File(filePath));

        Picasso.get().load(uriImage)
                .centerCrop().resize(imageView.getWidth(), imageView.getHeight())
                .into(imageView);

    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "OnError: " + reason);
                // Any chooser error gives the same long toast.
                UIHelper.showLongToastInCenter(EditProfileCorporationActivity.this, "Could not fetch image please try again.");
            }
        });
    }


    @Override
    public void responseFromServer(WebResponse response) {
        // The loader is hidden for every entity reply, before the status is checked.
        hideSweetLoader();
        if (response instanceof EntityResponse) {
            EntityResponse userResponse = (EntityResponse) response;
            // The status has to equal "Success" exactly. The returned user then replaces the one
            // in DataHolder, the server message is shown, and the app moves to MainActivity.
            if (userResponse.getStatus().equals("Success")) {
                if (userResponse.getResult() != null) {
                    DataHolder.getInstance().setUser((User) userResponse.getResult());
                    UIHelper.showShortToastInCenter(getApplicationContext(), "" + userResponse.getMessage());
                    changeActivity(MainActivity.class, true);

                }
            } else {
                // On failure, the server's message is shown in a warning dialog; with no message,
                // nothing is shown.
                if (!Utils.isEmptyOrNull(userResponse.getMessage())) {
                    showSweetWarningAlert("Ok", "Cancel", "", userResponse.getMessage());
                }

            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse response) {

    }

    @Override
    public void reloadView() {

    }
}
