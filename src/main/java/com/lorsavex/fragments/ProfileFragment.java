/*
 * Shows one user's visiting card and turns taps on its rows into phone calls, mail, web, social,
 * Skype, map and QR screens. newInstance stores the user in a static field, onCreateView inflates
 * a portrait or landscape layout, and onViewCreated binds the views and then calls setValues to
 * fill or hide each row and setListeners to send taps to onClick. Phone numbers get a "+code-"
 * prefix by looking up the stored country id in the shared country list. Image loads started by
 * setValues can report back through ImageDelegate, which redraws the logo or the photo on the UI
 * thread.
 */
package com.lorsavex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.Location;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.interfaces.ImageDelegate;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Acts as the click listener for every tappable card row and as the ImageDelegate that
 * Utils.getImage reports back to, so it passes itself to both.
 */
public class ProfileFragment extends BaseSupportFragment implements View.OnClickListener, ImageDelegate {
    View parentView;
    ViewGroup container;
    RelativeLayout qrcodeLayout;
    ImageButton btnSignUp;
    LayoutInflater inflater;
    ImageView imgUser;
    private ImageView imgCompany;
    /**
     * Taken from DataHolder in onViewCreated before setValues runs; both setValues and
     * showNumbersDialog walk its result list to turn a stored country id into a calling code.
     */
    Countries countryList;

    /**
     * Request code that callToNumber passes to requestPermissions when CALL_PHONE has not been
     * granted.
     */
    private static final int CALL_PHONE_PERMISSION_CONSTANT = 100;

    private AnyTextView txtName, txtDesignation, txtCompanySlogan, txtCompanyName, txtMobile, txtEmail, txtFacebook, txtTwitter, txtLinkedin, txtSkype, txtAddress, txtWebsite;
    private LinearLayout layoutMobile, layoutEmail, layoutFacebook, layoutTwitter, layoutLinkedin, layoutSkype, layoutAddress, layoutWebsite, layoutAcceptBtn, layoutRejectBtn, layoutAddBtn, layoutUndoBtn;
    private AnyTextView btnAccept, btnReject, btnAdd;
    private ImageView imgqrcode;
    /**
     * Static, so every instance shares one user; newInstance overwrites it, and the new
     * ProfileFragment built in onConfigurationChanged has no arguments and depends on this field
     * still holding the user.
     */
    private static User userObject;


    /**
     * Stores the user before the fragment exists and returns an instance with no arguments bundle;
     * calling it again changes the user for instances that already exist too.
     */
    public static ProfileFragment newInstance(User _userObj) {
        userObject = _userObj;
        return new ProfileFragment();
    }

    /**
     * The layout is chosen once, from the orientation at creation time; a later rotation is
     * handled by replacing the fragment, not by inflating again here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;


        if (UIHelper.getScreenOrientation(getMainActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            parentView = inflater.inflate(R.layout.fragment_profile, container, false);
        } else {
            parentView = inflater.inflate(R.layout.fragment_profile_landscape, container, false);
        }
        return parentView;

    }


    /**
     * On rotation, pops the top back stack entry when more than one entry exists and then docks a
     * fresh ProfileFragment, so that the other orientation's layout gets inflated; the fresh
     * instance reads the static userObject.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getMainActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getMainActivity().getSupportFragmentManager().popBackStack();
        }
        getMainActivity().addDockableSupportFragment(new ProfileFragment(), "profileFragment");

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears any orientation lock an earlier screen may have requested, so this card follows
        // the device and onConfigurationChanged can fire.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Must be set before setValues below, because its lookups index into this list.
        countryList = DataHolder.getInstance().countries;
        imgUser = (ImageView) parentView.findViewById(R.id.imgUser);
        imgCompany = (ImageView) parentView.findViewById(R.id.imgCompany);
        txtCompanyName = (AnyTextView) parentView.findViewById(R.id.txtCompanyName);
        txtDesignation = (AnyTextView) parentView.findViewById(R.id.txtDesignation);
        txtCompanySlogan = (AnyTextView) parentView.findViewById(R.id.txtCompanySlogan);
        txtName = (AnyTextView) parentView.findViewById(R.id.txtName);
        txtMobile = (AnyTextView) parentView.findViewById(R.id.txtMobile);
        txtEmail = (AnyTextView) parentView.findViewById(R.id.txtEmail);
        txtFacebook = (AnyTextView) parentView.findViewById(R.id.txtFacebook);
        txtTwitter = (AnyTextView) parentView.findViewById(R.id.txtTwitter);
        txtLinkedin = (AnyTextView) parentView.findViewById(R.id.txtLinkedin);
        txtSkype = (AnyTextView) parentView.findViewById(R.id.txtSkype);
        txtAddress = (AnyTextView) parentView.findViewById(R.id.txtAddress);
        txtWebsite = (AnyTextView) parentView.findViewById(R.id.txtWebsite);
        layoutMobile = (LinearLayout) parentView.findViewById(R.id.layoutMobile);
        layoutEmail = (LinearLayout) parentView.findViewById(R.id.layoutEmail);
        layoutFacebook = (LinearLayout) parentView.findViewById(R.id.layoutFacebook);
        layoutTwitter = (LinearLayout) parentView.findViewById(R.id.layoutTwitter);
        layoutLinkedin = (LinearLayout) parentView.findViewById(R.id.layoutLinkedin);
        layoutSkype = (LinearLayout) parentView.findViewById(R.id.layoutSkype);
        layoutAddress = (LinearLayout) parentView.findViewById(R.id.layoutAddress);
        layoutWebsite = (LinearLayout) parentView.findViewById(R.id.layoutWebsite);
        layoutAcceptBtn = (LinearLayout) parentView.findViewById(R.id.layoutAcceptBtn);
        layoutRejectBtn = (LinearLayout) parentView.findViewById(R.id.layoutRejectBtn);
        layoutAddBtn = (LinearLayout) parentView.findViewById(R.id.layoutAddBtn);
        layoutUndoBtn = (LinearLayout) parentView.findViewById(R.id.layoutUndoBtn);
        btnAccept = (AnyTextView) parentView.findViewById(R.id.btnAcceptReq);
        btnReject = (AnyTextView) parentView.findViewById(R.id.btnRejectReq);
        btnAdd = (AnyTextView) parentView.findViewById(R.id.btnAdd);
        qrcodeLayout = (RelativeLayout) parentView.findViewById(R.id.qrcodeLayout);
        imgqrcode = (ImageView) parentView.findViewById(R.id.imgqrcode);

        // The QR area is shown even when the user has no QR code URL; the image itself is only
        // loaded in setValues when getQr_code is non-empty.
        qrcodeLayout.setVisibility(View.VISIBLE);

        // Every id bound above has to exist in both the portrait and the landscape layout, because
        // setValues uses the views without null checks.
        setValues();
        setListeners();

    }


    /**
     * Sends eleven views to onClick; the accept, reject, add and undo rows get no listener because
     * setValues collapses them to zero height.
     */
    private void setListeners() {
        imgqrcode.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        imgUser.setOnClickListener(this);
        layoutMobile.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);
        layoutTwitter.setOnClickListener(this);
        layoutLinkedin.setOnClickListener(this);
        layoutSkype.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutWebsite.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and with it its fields, across activity recreation; onCreateView
        // and onViewCreated still run again and rebind the views.
        setRetainInstance(true);
    }

    @Override
    public void onClick(View view) {
        // Most cases act on the text currently shown in the card rather than on the user object,
        // so what was displayed is what gets opened.
        switch (view.getId()) {
            case R.id.imgCompany:
                // txtWebsite only has text when the user has a website, so tapping the logo does
                // nothing for users without one.
                if (!Utils.isEmptyOrNull(txtWebsite.getText().toString()))
                    intentApp(txtWebsite.getText().toString());

                break;
            case R.id.imgUser:
                // The full photo screen opens only when a photo URL exists; with no URL the tap is
                // ignored.
                if (!Utils.isEmptyOrNull(userObject.getPhoto_url())) {
                    getMainActivity().addDockableSupportFragment(ProfilePhotoFragment.newInstance(userObject), ProfilePhotoFragment.class.getSimpleName());
                }
                break;
            case R.id.layoutMobile:
                showNumbersDialog();
                break;
            case R.id.layoutEmail:
                if (!Utils.isEmptyOrNull(txtEmail.getText().toString()))
                    Utils.openToEmail(new String[]{txtEmail.getText().toString()}, this);
                break;
            case R.id.layoutFacebook:
                Intent intentfb = Utils.validFBURL(userObject.getFacebook_url()) ?
                        new Intent(Intent.ACTION_VIEW, Uri.parse(txtFacebook.getText().toString())) :
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + txtFacebook.getText().toString()));
                startActivity(intentfb);

                break;
            case R.id.layoutTwitter:
                Intent intentTwitter = Utils.validTwitterURL(userObject.getTwitter_url()) ?
                        new Intent(Intent.ACTION_VIEW, Uri.parse(txtTwitter.getText().toString())) :
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/" + txtTwitter.getText().toString()));
                startActivity(intentTwitter);
                break;
            case R.id.layoutLinkedin:
                // Unlike Facebook and Twitter, a LinkedIn value is opened only when it already
                // passes isValidatedURL; a bare id only produces a toast.
                if (Utils.isValidatedURL(txtLinkedin.getText().toString())) {
                    Intent intentLinkedin = new Intent(Intent.ACTION_VIEW, Uri.parse(txtLinkedin.getText().toString()));
                    startActivity(intentLinkedin);
                } else {
                    UIHelper.showShortToastInCenter(getActivity(), "Please enter valid ID.");
                }
                break;
            case R.id.layoutSkype:
                if (!Utils.isEmptyOrNull(txtSkype.getText().toString())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Builds "skype:<name>?chat"; when no installed app handles that scheme,
                        // startActivity throws and the catch shows the toast.
                        intent.setData(Uri.parse("skype:" + txtSkype.getText().toString() + "?chat"));
                        startActivity(intent);
                    } catch (Exception e) {
                        UIHelper.showShortToastInCenter(getActivity(), "Please check skype is not installed.");
                        e.printStackTrace();
                    }
                } else {
                    UIHelper.showShortToastInCenter(getActivity(), "Please check skype is not installed.");
                }
                break;
            case R.id.layoutAddress:
                if (!Utils.isEmptyOrNull(txtAddress.getText().toString())) {
                    try {
                        // The address is geocoded through MainActivity; a failed lookup or a null
                        // result throws inside the try and ends in the toast.
                        Location mlocation = getMainActivity().getLocationFromAddress(txtAddress.getText().toString());

                        // For example, latitude 51.5 and longitude -0.12 give
                        // "geo:51.5,-0.12?z=14", where 14 is the map zoom level.
                        Uri gmmIntentUri = Uri.parse("geo:" + mlocation.getLatitude() + "," + mlocation.getLongitude() + "?z=14");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        UIHelper.showShortToastInCenter(getActivity(), "Please enter valid address.");
                        e.printStackTrace();
                    }
                } else {
                    UIHelper.showLongToastInCenter(myDockActivity, "Please provide a valid address");
                }
                break;
            case R.id.imgqrcode:
                // Passes the same static user to the QR screen.
                getMainActivity().addDockableSupportFragment(QRCodeFragment.newInstance(userObject), QRCodeFragment.class.getSimpleName());
                break;
            case R.id.layoutWebsite:
                if (!Utils.isEmptyOrNull(txtWebsite.getText().toString())) {
                    intentApp(txtWebsite.getText().toString());
                } else {
                    UIHelper.showShortToastInCenter(myDockActivity, "Please enter valid URL.");
                }
                break;
        }
    }

    /**
     * Formats each of the mobile, home and office numbers into the dialog rows, then either calls
     * at once or shows the dialog, depending on which numbers exist. Collapsed rows are hidden by
     * setting their height to 0.
     */
    private void showNumbersDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.custom_number_dialog);
        dialog.setContentView(R.layout.numbers_dialog);
        dialog.setTitle("Number");
        // The dialog is 80% of the screen width, so a 1080 px wide screen gives 864 px, and its
        // height wraps its content.
        dialog.getWindow().setLayout((int) (Utils.getScreenWidth(getActivity()) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        final AnyTextView mobile = (AnyTextView) dialog.findViewById(R.id.txtMobile);
        final AnyTextView home = (AnyTextView) dialog.findViewById(R.id.txtHome);
        final AnyTextView office = (AnyTextView) dialog.findViewById(R.id.txtOffice);
        LinearLayout layoutMobile = (LinearLayout) dialog.findViewById(R.id.layoutMobile);
        LinearLayout layoutHome = (LinearLayout) dialog.findViewById(R.id.layoutHome);
        LinearLayout layoutOffice = (LinearLayout) dialog.findViewById(R.id.layoutOffice);
        // "--" is treated like an empty number here, so that row keeps no text.
        if (userObject.getMobile_number() != null && !userObject.getMobile_number().equalsIgnoreCase("") && !userObject.getMobile_number().equalsIgnoreCase("--")) {
            int index = 0;
            for (Countries.Result coutry : countryList.getResult()) {
                // index counts the entries before the first entry whose id equals the stored code,
                // ignoring case, and get(index) reads that entry's calling code. A missing or
                // unknown code leaves index at the list size, and the bare number is shown.
                if (coutry.getId().equalsIgnoreCase(userObject.getcc_mobile()))
                    break;
                index++;
            }
            // For example, if the entry with id "GB" has calling code "44" and the number is
            // "7700900123", the row reads "+44-7700900123".
            mobile.setText(index < countryList.getResult().size() ? "+" + countryList.getResult().get(index).getCallingCode() + "-" + userObject.getMobile_number() : userObject.getMobile_number());
        }
        // Same lookup as for mobile, using the home number's stored country id.
        if (userObject.getHome_number() != null && !userObject.getHome_number().equalsIgnoreCase("") && !userObject.getHome_number().equalsIgnoreCase("--")) {
            int index = 0;
            for (Countries.Result coutry : countryList.getResult()) {
                if (coutry.getId().equalsIgnoreCase(userObject.getcc_home()))
                    break;
                index++;
            }
            home.setText(index < countryList.getResult().size() ? "+" + countryList.getResult().get(index).getCallingCode() + "-" + userObject.getHome_number() : userObject.getHome_number());

        }
        // Same lookup again, using the office number's stored country id.
        if (userObject.getOffice_number() != null && !userObject.getOffice_number().equalsIgnoreCase("") && !userObject.getOffice_number().equalsIgnoreCase("--")) {
            int index = 0;
            for (Countries.Result coutry : countryList.getResult()) {
                if (coutry.getId().equalsIgnoreCase(userObject.getcc_office()))
                    break;
                index++;
            }
            office.setText(index < countryList.getResult().size() ? "+" + countryList.getResult().get(index).getCallingCode() + "-" + userObject.getOffice_number() : userObject.getOffice_number());
        }

        // A single number is called directly; several numbers open the chooser dialog
        if (!Utils.isEmptyOrNull(userObject.getMobile_number()) && Utils.isEmptyOrNull(userObject.getHome_number()) && Utils.isEmptyOrNull(userObject.getOffice_number())) {
            ((LinearLayout.LayoutParams) layoutHome.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutOffice.getLayoutParams()).height = 0;
            // Calls with the formatted row text, so the "+code-" prefix goes into the tel: URI;
            // the dialog is not shown on this path.
            callToNumber(mobile.getText().toString());
        } else if (Utils.isEmptyOrNull(userObject.getMobile_number()) && !Utils.isEmptyOrNull(userObject.getHome_number()) && Utils.isEmptyOrNull(userObject.getOffice_number())) {
            ((LinearLayout.LayoutParams) layoutMobile.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutOffice.getLayoutParams()).height = 0;
            callToNumber(home.getText().toString());
        } else if (Utils.isEmptyOrNull(userObject.getMobile_number()) && Utils.isEmptyOrNull(userObject.getHome_number()) && !Utils.isEmptyOrNull(userObject.getOffice_number())) {
            ((LinearLayout.LayoutParams) layoutHome.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutMobile.getLayoutParams()).height = 0;
            callToNumber(office.getText().toString());
        } else if ((!Utils.isEmptyOrNull(userObject.getHome_number()) && !userObject.getHome_number().equalsIgnoreCase("--")) || (!Utils.isEmptyOrNull(userObject.getOffice_number()) && !userObject.getOffice_number().equalsIgnoreCase("--"))) {

            // With no mobile and no single-number branch taken, home and office are both
            // non-empty, so both rows stay visible.
            if (Utils.isEmptyOrNull(userObject.getMobile_number())) {
                ((LinearLayout.LayoutParams) layoutMobile.getLayoutParams()).height = 0;
                dialog.show();
            } else if (!Utils.isEmptyOrNull(userObject.getHome_number()) && !userObject.getHome_number().equalsIgnoreCase("--")) {
                // Mobile and a real home number exist; the office row stays only if it also holds
                // a real number.
                if (!Utils.isEmptyOrNull(userObject.getOffice_number()) && !userObject.getOffice_number().equalsIgnoreCase("--"))
                    dialog.show();
                else {
                    ((LinearLayout.LayoutParams) layoutOffice.getLayoutParams()).height = 0;
                    dialog.show();
                }
            } else {
                ((LinearLayout.LayoutParams) layoutHome.getLayoutParams()).height = 0;
                // Mobile exists and home is missing or "--", so office is the real extra number;
                // mobile and office rows are shown.
                dialog.show();
            }

        } else {
            // Mobile exists and the other numbers are empty or "--", or nothing usable exists at
            // all; the mobile row text is called, which may be empty.
            callToNumber(mobile.getText().toString());
        }

        // The row listeners are attached whether or not the dialog was shown; each tap calls the
        // formatted text of its own row.
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToNumber(home.getText().toString());
            }
        });

        layoutOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToNumber(office.getText().toString());
            }
        });

        layoutMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToNumber(mobile.getText().toString());
            }
        });
    }


    /**
     * Builds a tel: ACTION_CALL intent. Without CALL_PHONE permission it only asks for it and
     * places no call, so the user has to tap again after granting. Any exception ends in the
     * toast.
     */
    private void callToNumber(String str) {
        try {
            Uri number = Uri.parse("tel:" + str);
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CONSTANT);
            } else {
                getActivity().startActivity(callIntent);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Please enter valid number.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the host as a MainActivity in activtyReference, which setValues later uses for
     * resources; any other host activity makes this cast throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activtyReference = (MainActivity) activity;


    }

    /**
     * Collapses the request rows, shows each contact row only when its field has a value, fills
     * name, designation and number by account type, sizes the name and company text by length, and
     * starts the logo and QR downloads.
     */
    private void setValues() {

        // Collapse the request action buttons
        ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
        ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).height = 0;
        ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
        ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;


        // Each contact row follows the same rule: visible with its text when the value is
        // non-empty, GONE otherwise, so a GONE row cannot be tapped.
        if (!Utils.isEmptyOrNull(userObject.getEmail())) {
            layoutEmail.setVisibility(View.VISIBLE);
            txtEmail.setText(userObject.getEmail());
        } else {
            layoutEmail.setVisibility(View.GONE);
        }
        if (!Utils.isEmptyOrNull(userObject.getFacebook_url())) {
            layoutFacebook.setVisibility(View.VISIBLE);
            txtFacebook.setText(userObject.getFacebook_url());
        } else {
            layoutFacebook.setVisibility(View.GONE);
        }
        if (!Utils.isEmptyOrNull(userObject.getTwitter_url())) {
            layoutTwitter.setVisibility(View.VISIBLE);
            txtTwitter.setText(userObject.getTwitter_url());
        } else {
            layoutTwitter.setVisibility(View.GONE);
        }
        if (!Utils.isEmptyOrNull(userObject.getLinkedin_url())) {
            layoutLinkedin.setVisibility(View.VISIBLE);
            txtLinkedin.setText(userObject.getLinkedin_url());
        } else {
            layoutLinkedin.setVisibility(View.GONE);
        }
        if (!Utils.isEmptyOrNull(userObject.getSkype_url())) {
            layoutSkype.setVisibility(View.VISIBLE);
            txtSkype.setText(userObject.getSkype_url());
        } else {
            layoutSkype.setVisibility(View.GONE);
        }
        if (!Utils.isEmptyOrNull(userObject.getOffice_address())) {
            layoutAddress.setVisibility(View.VISIBLE);
            txtAddress.setText(userObject.getOffice_address());
        } else {
            layoutAddress.setVisibility(View.GONE);
        }
        if (!Utils.isEmptyOrNull(userObject.getWebsite())) {
            layoutWebsite.setVisibility(View.VISIBLE);
            txtWebsite.setText(userObject.getWebsite());

        } else {
            layoutWebsite.setVisibility(View.GONE);
        }

        // The slogan is only ever switched on; when it is empty, the visibility set in the layout
        // stays.
        if (!Utils.isEmptyOrNull(userObject.getCompany_slogan())) {
            txtCompanySlogan.setVisibility(View.VISIBLE);
            txtCompanySlogan.setText(userObject.getCompany_slogan());
        }


        // A "corporate" card shows the industry as its name, the contact person as its designation
        // and the office number in the number row, and it hides the user photo.
        if (userObject.getType().equals("corporate")) {
            txtName.setText(userObject.getIndustry());
            txtDesignation.setText(userObject.getContact_personal());

            if (!Utils.isEmptyOrNull(userObject.getOffice_number())) {

                layoutMobile.setVisibility(View.VISIBLE);
                // The calling code is looked up only when a country id is stored; an unknown id
                // also falls back to the bare number.
                if (!Utils.isEmptyOrNull(userObject.getcc_office())) {
                    int index = 0;
                    for (Countries.Result coutry : countryList.getResult()) {
                        if (userObject.getcc_office().equalsIgnoreCase(coutry.getId()))
                            break;
                        index++;
                    }
                    txtMobile.setText(index < countryList.getResult().size() ? "+" + countryList.getResult().get(index).getCallingCode() + "-" + userObject.getOffice_number() : userObject.getOffice_number());
                } else {
                    txtMobile.setText(userObject.getOffice_number());
                }
            } else {
                layoutMobile.setVisibility(View.GONE);
            }

            imgUser.setVisibility(View.GONE);


        } else {
            // Utils.getImage gets the "userImage" identifier and this fragment as delegate, so a
            // later ImageDelegate call can set the photo again. Without a photo URL, the image URL
            // from Dataholder's model is loaded with Picasso when it is not null.
            if (!Utils.isEmptyOrNull(userObject.getPhoto_url())) {
                imgUser.setImageBitmap(Utils.getImage(userObject.getPhoto_url(), "userImage", this));
            } else {
                if (Dataholder.getInstance().model.getImageUrl() != null)
                    Picasso.get().load(Dataholder.getInstance().model.getImageUrl()).fit().centerCrop().into(imgUser, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
            }

            // Individual cards show the mobile number, formatted the same way as the corporate
            // office number.
            if (!Utils.isEmptyOrNull(userObject.getMobile_number())) {

                layoutMobile.setVisibility(View.VISIBLE);
                if (!Utils.isEmptyOrNull(userObject.getcc_mobile())) {
                    int index = 0;
                    for (Countries.Result coutry : countryList.getResult()) {
                        if (userObject.getcc_mobile().equalsIgnoreCase(coutry.getId()))
                            break;
                        index++;
                    }
                    txtMobile.setText(index < countryList.getResult().size() ? "+" + countryList.getResult().get(index).getCallingCode() + "-" + userObject.getMobile_number() : userObject.getMobile_number());
                } else {
                    txtMobile.setText(userObject.getMobile_number());
                }

            } else {
                layoutMobile.setVisibility(View.GONE);
            }
            // The occupation, when present, follows the designation in brackets, for example
            // "Manager (Engineer)".
            if (Utils.isEmptyOrNull(userObject.getOccupation()))
                txtDesignation.setText(userObject.getDesignation());
            else
                txtDesignation.setText(userObject.getDesignation() + " (" + userObject.getOccupation() + ")");

            // The middle name is included only when it is non-empty, which avoids a double space
            // between the first and last names.
            if (!Utils.isEmptyOrNull(userObject.getM_name()))
                txtName.setText(userObject.getF_name() + " " + userObject.getM_name() + " " + userObject.getL_name());
            else
                txtName.setText(userObject.getF_name() + " " + userObject.getL_name());


        }

        txtCompanyName.setText(userObject.getCompany());
        // Text size steps down with length. Company names use 30 below 10 characters, 24 from 10
        // to 19 and 16 from 20 on, in both orientations; for example, "Acme Holdings" has 13
        // characters and gets 24. Portrait names use 24, 20 and 14.
        if (UIHelper.getScreenOrientation(getMainActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            if (txtCompanyName.getText().toString().length() < 10) {
                txtCompanyName.setTextSize(30f);
            } else if (txtCompanyName.getText().toString().length() >= 10 && txtCompanyName.getText().toString().length() < 20)
                txtCompanyName.setTextSize(24f);
            else {
                txtCompanyName.setTextSize(16f);
            }

            if (txtName.getText().toString().length() < 10) {
                txtName.setTextSize(24f);
            } else if (txtName.getText().toString().length() >= 10 && txtName.getText().toString().length() < 20)
                txtName.setTextSize(20f);
            else {
                txtName.setTextSize(14f);
            }
        } else {
            // Same company sizes as portrait; only the middle name size differs, 22 instead of 20
            // for names of 10 to 19 characters.
            if (txtCompanyName.getText().toString().length() < 10) {
                txtCompanyName.setTextSize(30f);
            } else if (txtCompanyName.getText().toString().length() >= 10 && txtCompanyName.getText().toString().length() < 20)
                txtCompanyName.setTextSize(24f);
            else
                txtCompanyName.setTextSize(16f);

            if (txtName.getText()

                    .toString().

                    length() < 10) {
                txtName.setTextSize(24f);
            } else if (txtName.getText()

                    .toString().

                    length() >= 10 && txtName.getText()

                    .toString().

                    length() < 20) {
                txtName.setTextSize(22f);
            } else

            {
                txtName.setTextSize(14f);
            }
        }


        // The logo loads only when its URL is non-empty; the Picasso callbacks are empty, so a
        // failed load leaves the view as the layout defines it.
        if (!Utils.isEmptyOrNull(userObject.getCompany_logo())) {
            Picasso.get().load(userObject.getCompany_logo()).fit().into(imgCompany, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }


        // The QR image loads only when its URL is non-empty; the QR area itself was made visible
        // in onViewCreated either way.
        if (!Utils.isEmptyOrNull(userObject.getQr_code())) {
            activtyReference.getResources().getDimension(R.dimen.detail_image_corner_radius);
            Picasso.get().load(userObject.getQr_code()).fit().into(imgqrcode, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after returning from the photo or QR
        // screens.
        getMainActivity().setTitle("Visiting Card");
    }

    @Override
    public void setTitleBar(final TitleBar titleBar) {
        titleBar.setHeaderColor(getResources().getColor(android.R.color.white));
        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setHeadingText("Visiting Card");

        if (getDockActivity().IsPush())
            titleBar.showRightButton(R.drawable.icon_setting_push);
        else
            titleBar.showRightButton(R.drawable.icon_setting);
        titleBar.hideAddButton();


        titleBar.setOnRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // newInstance here writes the same user back into the static field and hands a
                // fresh instance to popup.
                popup(titleBar.btnRight, userObject, newInstance(userObject));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void ImageDelegate(final String identifier) {
        // The download may finish after this screen has left its activity; then nothing is shown.
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "imgCompany" refreshes the logo; any other identifier, including
                // "userImage" from setValues, reloads the user photo through Utils.getImage.
                if (identifier.equalsIgnoreCase("imgCompany"))
                    imgCompany.setImageBitmap(Utils.getImage(userObject.getCompany_logo(), "imgCompany", ProfileFragment.this));
                else
                    imgUser.setImageBitmap(Utils.getImage(userObject.getPhoto_url(), "userImage", ProfileFragment.this));
            }
        });

    }
}
