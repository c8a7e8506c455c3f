/*
 * Shows one contact's visiting card, chosen through the static userObject and fragmentName that
 * newInstance sets before the fragment is created. onCreateView inflates a portrait or landscape
 * layout. onViewCreated binds the views and then either fills them at once through setNames,
 * setValues and setListeners, or, for "GroupDetailFragment", asks DataCenter for the contact's
 * details and fills them later in the reloadView callback. setValues decides which request buttons
 * and contact rows appear from fragmentName and relation_status. onClick sends each tap to the
 * dialer, mail, browser, map, Skype, chat or a request call. Replies to request calls arrive in
 * responseFromServer, which closes the screen.
 */
package com.lorsavex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.Location;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.interfaces.ImageDelegate;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Acts as its own click listener, image callback (ImageDelegate) and server callback
 * (WebRequestInterface), so this instance is the target passed to Utils.getImage and to every
 * DataCenter call.
 */
public class UserProfileFragment extends BaseSupportFragment implements View.OnClickListener, ImageDelegate, WebRequestInterface {
    /**
     * Request code handed to requestPermissions when CALL_PHONE has not been granted yet.
     */
    private static final int CALL_PHONE_PERMISSION_CONSTANT = 100;
    /**
     * Static, so every instance of this fragment shares one profile; newInstance sets it and
     * reloadView may replace or blank it. The bare constructor used in onConfigurationChanged
     * depends on it still holding the profile shown before rotation.
     */
    private static User userObject;
    private LinearLayout layoutMobile, layoutEmail, layoutFacebook, layoutTwitter, layoutLinkedin, layoutAcceptBtn, layoutRejectBtn, layoutSkype, layoutWebsite, layoutUndoBtn;
    private LinearLayout layoutAddBtn, layoutSendInvite, layoutAddress, layoutMessage;
    private AnyTextView txtCompanySlogan, txtDesignation, txtCompanyName, txtName, txtAddress, txtSkype, txtLinkedin, txtTwitter, txtFacebook, txtMobile, txtEmail, txtWebsite;
    private AnyTextView btnAccept, btnReject, btnAdd, btnUndo, btnReject1;
    private ImageView imgqrcode, imgCompany;
    RelativeLayout qrcodeLayout;
    ImageButton btnSignUp;
    ImageView imgUser;
    /**
     * Also static and read with equals/equalsIgnoreCase in onViewCreated and setValues, so
     * newInstance must have run before any instance creates its view; a null value there throws
     * NullPointerException.
     */
    static String fragmentName;
    View parentView;
    LayoutInflater inflater;
    ViewGroup container;
    /**
     * Country list whose ids are matched against the cc_mobile and cc_office fields to find a
     * calling code.
     */
    Countries countryList;
    /**
     * Signed-in user from DataHolder, not the profile on screen; its name appears in the invite
     * text.
     */
    protected User user;

    /**
     * Empty constructor as Android requires for fragments; all state comes from the static fields
     * instead of arguments.
     */
    public UserProfileFragment() {
    }

    /**
     * Stores both values in static fields rather than an arguments bundle; the new instance reads
     * them only once its view is created.
     */
    public static UserProfileFragment newInstance(User userObject, String fragmentName) {
        UserProfileFragment.fragmentName = fragmentName;
        UserProfileFragment.userObject = userObject;
        return new UserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater= inflater;
        this.container= container;
        // Portrait selects fragment_profile; any other orientation selects the landscape layout.
        if (UIHelper.getScreenOrientation(getMainActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            parentView = inflater.inflate(R.layout.fragment_profile, container, false);
        } else {
            parentView = inflater.inflate(R.layout.fragment_profile_landscape, container, false);
        }
        // onViewCreated looks up every child view through this stored parentView, so it must be
        // assigned on both branches.
        return parentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With more than one back-stack entry the top one is popped first, so the re-added profile
        // takes its place instead of stacking on it; with one entry or none only the re-add
        // happens.
        int count = getMainActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (count > 1){
            getMainActivity().getSupportFragmentManager().popBackStack();
        }
        // Re-add the profile so the layout for the new orientation is inflated
        getMainActivity().addDockableSupportFragment(new UserProfileFragment(), "12");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Releases any fixed orientation so the activity follows the device again while this card
        // is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        countryList = DataHolder.getInstance().countries;
        imgUser = (ImageView) parentView.findViewById(R.id.imgUser);
        imgCompany = (ImageView) parentView.findViewById(R.id.imgCompany);
        txtEmail = (AnyTextView) parentView.findViewById(R.id.txtEmail);
        txtName = (AnyTextView) parentView.findViewById(R.id.txtName);
        txtMobile = (AnyTextView) parentView.findViewById(R.id.txtMobile);
        txtFacebook = (AnyTextView) parentView.findViewById(R.id.txtFacebook);
        txtTwitter = (AnyTextView) parentView.findViewById(R.id.txtTwitter);
        txtLinkedin = (AnyTextView) parentView.findViewById(R.id.txtLinkedin);
        txtSkype = (AnyTextView) parentView.findViewById(R.id.txtSkype);
        txtAddress = (AnyTextView) parentView.findViewById(R.id.txtAddress);
        txtCompanyName = (AnyTextView) parentView.findViewById(R.id.txtCompanyName);
        txtCompanySlogan = (AnyTextView) parentView.findViewById(R.id.txtCompanySlogan);
        txtDesignation = (AnyTextView) parentView.findViewById(R.id.txtDesignation);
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
        layoutUndoBtn = (LinearLayout) parentView.findViewById(R.id.layoutUndoBtn);
        layoutRejectBtn = (LinearLayout) parentView.findViewById(R.id.layoutRejectBtn);
        layoutAddBtn = (LinearLayout) parentView.findViewById(R.id.layoutAddBtn);
        layoutMessage = (LinearLayout) parentView.findViewById(R.id.layoutMessage);
        layoutSendInvite = (LinearLayout) parentView.findViewById(R.id.layoutSendInvite);
        btnAccept = (AnyTextView) parentView.findViewById(R.id.btnAcceptReq);
        btnReject = (AnyTextView) parentView.findViewById(R.id.btnRejectReq);
        btnReject1 = (AnyTextView) parentView.findViewById(R.id.btnRejectReq1);
        btnAdd = (AnyTextView) parentView.findViewById(R.id.btnAdd);
        btnUndo = (AnyTextView) parentView.findViewById(R.id.btnUndo);
        qrcodeLayout = (RelativeLayout) parentView.findViewById(R.id.qrcodeLayout);
        imgqrcode = (ImageView) parentView.findViewById(R.id.imgqrcode);
        countryList = DataHolder.getInstance().countries;
        // Loads the signed-in user once; the Send Invite tap reads its name.
        user = getUser();
        // The comparison ignores case; every other fragmentName fills the card straight away from
        // the userObject passed to newInstance.
        if (!fragmentName.equalsIgnoreCase("GroupDetailFragment")){
            setNames();
            setValues();
            setListeners();
        } else{
            // Details are loaded from the server; the view is filled in reloadView()
            getMainActivity().showSweetLoader();
            // Only the id of the static userObject is sent; the reply is handled by reloadView,
            // which also hides this loader.
            DataCenter.getInstance().getFriendDetail(this, getContext(), userObject.getId());
        }
    }

    /**
     * Static and reads the static userObject, so the drawer gets the first name and id of
     * whichever profile was set last, by newInstance or reloadView.
     */
    public static void setNames(){
        NavigationDrawerFragment.setNames(userObject.getF_name(), userObject.getId());
    }
    /**
     * Points every tappable view at onClick; reloadView calls this again after refilling, and each
     * call replaces the previous listener with the same one.
     */
    private void setListeners() {
        layoutMobile.setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);
        layoutTwitter.setOnClickListener(this);
        layoutLinkedin.setOnClickListener(this);
        layoutSkype.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutWebsite.setOnClickListener(this);
        layoutMessage.setOnClickListener(this);
        layoutSendInvite.setOnClickListener(this);
        imgqrcode.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnReject1.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        imgUser.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, and so its fields, when the activity is re-created.
        setRetainInstance(true);
    }

    /**
     * Builds a dialog with the three numbers, each shown as "+" code "-" number, then either dials
     * one number directly or shows the dialog with empty rows collapsed to zero height. The row
     * click listeners are attached at the end, so a tap on a dialog row dials that row's text.
     */
    private void showNumbersDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.custom_number_dialog);
        dialog.setContentView(R.layout.numbers_dialog);
        dialog.setTitle("Number");
        // Dialog width is 80% of the screen width, truncated to int; a 1080 px wide screen gives
        // 864 px.
        dialog.getWindow().setLayout((int) (Utils.getScreenWidth(getActivity()) * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        final AnyTextView mobile = (AnyTextView) dialog.findViewById(R.id.txtMobile);
        final AnyTextView home = (AnyTextView) dialog.findViewById(R.id.txtHome);
        final AnyTextView office = (AnyTextView) dialog.findViewById(R.id.txtOffice);
        final LinearLayout layoutMobileNum = (LinearLayout) dialog.findViewById(R.id.layoutMobile);
        final LinearLayout layoutHomeNum = (LinearLayout) dialog.findViewById(R.id.layoutHome);
        final LinearLayout layoutOfficeNum = (LinearLayout) dialog.findViewById(R.id.layoutOffice);
        // A null number is joined as the text "null", e.g. "+1-null"; callToNumber removes every
        // "null" before dialing.
        mobile.setText("+" + DataCenter.getInstance().getCallingCode(getMainActivity(), userObject.getcc_mobile()) + "-" + userObject.getMobile_number());
        home.setText("+" + DataCenter.getInstance().getCallingCode(getMainActivity(), userObject.getcc_home()) + "-" + userObject.getHome_number());
        office.setText("+" + DataCenter.getInstance().getCallingCode(getMainActivity(), userObject.getcc_office()) + "-" + userObject.getOffice_number());
        // With a single number the call is placed directly, otherwise the user picks one
        if (!Utils.isEmptyOrNull(userObject.getMobile_number()) && Utils.isEmptyOrNull(userObject.getHome_number()) && Utils.isEmptyOrNull(userObject.getOffice_number())) {
            ((LinearLayout.LayoutParams) layoutHomeNum.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutOfficeNum.getLayoutParams()).height = 0;
            // Only the mobile number is set, so it is dialed at once and this tap never reaches
            // dialog.show().
            callToNumber(mobile.getText().toString());
        } else if (Utils.isEmptyOrNull(userObject.getMobile_number()) && !Utils.isEmptyOrNull(userObject.getHome_number()) && Utils.isEmptyOrNull(userObject.getOffice_number())) {
            ((LinearLayout.LayoutParams) layoutMobileNum.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutOfficeNum.getLayoutParams()).height = 0;
            // Only the home number is set; it is dialed directly with no dialog.
            callToNumber(home.getText().toString());
        } else if (Utils.isEmptyOrNull(userObject.getMobile_number()) && Utils.isEmptyOrNull(userObject.getHome_number()) && !Utils.isEmptyOrNull(userObject.getOffice_number())) {
            ((LinearLayout.LayoutParams) layoutHomeNum.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutMobileNum.getLayoutParams()).height = 0;
            // Only the office number is set; it is dialed directly with no dialog.
            callToNumber(office.getText().toString());
        } else {
            // Also reached when none of the three numbers is set; every row is then collapsed, and
            // unless home and office both contain "--" the dialog still opens with no rows.
            if (Utils.isEmptyOrNull(userObject.getMobile_number())) {
                ((LinearLayout.LayoutParams) layoutMobileNum.getLayoutParams()).height = 0;
            }
            // For home and office a value containing "--" counts as absent and collapses the row;
            // the mobile row is checked only for empty or null.
            if (Utils.isEmptyOrNull(userObject.getHome_number()) || userObject.getHome_number().contains("--")) {
                ((LinearLayout.LayoutParams) layoutHomeNum.getLayoutParams()).height = 0;
            }
            if (Utils.isEmptyOrNull(userObject.getOffice_number()) || userObject.getOffice_number().contains("--")) {
                ((LinearLayout.LayoutParams) layoutOfficeNum.getLayoutParams()).height = 0;
            }

            // Reached only when two or more numbers are set; if both home and office hold "--"
            // they count as absent and the mobile number is called without showing the dialog. A
            // missing (null) number holds no "--", as an empty one.
            if (userObject.getHome_number() != null && userObject.getHome_number().contains("--") && userObject.getOffice_number() != null && userObject.getOffice_number().contains("--")) {
                callToNumber(mobile.getText().toString());
            } else {
                dialog.show();
            }
        }
        layoutHomeNum.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the formatted home text that was put in the dialog above.
                callToNumber(home.getText().toString());
            }
        });
        layoutOfficeNum.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToNumber(office.getText().toString());
            }
        });
        layoutMobileNum.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToNumber(mobile.getText().toString());
            }
        });
    }


    /**
     * Dials with ACTION_CALL when CALL_PHONE is granted; otherwise it only asks for the permission
     * and this tap places no call, so the user has to tap again after granting. Any exception
     * raised while building or starting the intent ends in a toast.
     */
    private void callToNumber(String number) {
        try {
            // Every "null" substring is removed first, so "+null-5550100" becomes "tel:+-5550100".
            Uri callUri = Uri.parse("tel:" + number.replace("null", ""));
            Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
            //Check if the permission is already available.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //Permission is not available - Request for the CALL_PHONE permission
                ActivityCompat.requestPermissions(getActivity(), new String[]
                        {Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CONSTANT);
            } else {
                getActivity().startActivity(callIntent);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Please enter valid number.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so each id here must match one registered in setListeners; ids
        // not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.layoutMobile:
                showNumbersDialog();
                break;
            case R.id.layoutEmail:
                // The email row acts only when its text is non-empty; the address comes from the
                // text view that setValues filled.
                if (!Utils.isEmptyOrNull(txtEmail.getText().toString())) {
                    String company = txtName.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type offers mail apps in the chooser;
                    // ActivityNotFoundException when none exists becomes a toast.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{txtEmail.getText().toString()});
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.layoutFacebook:
                Intent intentFacebook;
                // Utils.validFBURL judges the stored URL; if it rejects it, the text is treated as
                // a handle and appended to the Facebook base, e.g. "jane.doe" becomes the base
                // plus "jane.doe".
                if (Utils.validFBURL(userObject.getFacebook_url())) {
                    intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse(txtFacebook.getText().toString()));
                } else {
                    intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + txtFacebook.getText().toString()));
                }
                startActivity(intentFacebook);
                break;
            case R.id.layoutTwitter:
                Intent intent = null;
                // Same rule as Facebook: an accepted Twitter URL opens as is, anything else is
                // appended to the Twitter base.
                if (Utils.validTwitterURL(userObject.getTwitter_url())) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(txtTwitter.getText().toString()));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/" + txtTwitter.getText().toString()));
                }
                startActivity(intent);
                break;
            case R.id.layoutLinkedin:

                // LinkedIn text is never prefixed; it opens only when Utils.isValidatedURL accepts
                // it, otherwise a toast appears.
                if (Utils.isValidatedURL(txtLinkedin.getText().toString())) {
                    Intent intentLinkedin = new Intent(Intent.ACTION_VIEW, Uri.parse(txtLinkedin.getText().toString()));
                    startActivity(intentLinkedin);
                } else {
                    UIHelper.ShowToast(myDockActivity, "Please provide a valid URL.");
                }
                break;
            case R.id.layoutWebsite:
                Log.e("log","log");
                // Website text goes to intentApp from the base class; an empty value gives a
                // centred toast.
                if (!Utils.isEmptyOrNull(txtWebsite.getText().toString())) {
                    intentApp(txtWebsite.getText().toString());
                } else {
                    UIHelper.showLongToastInCenter(myDockActivity, "Please provide a valid URL.");
                }
                break;
            case R.id.layoutAddress:
                if (!Utils.isEmptyOrNull(txtAddress.getText().toString())) {
                    try {
                        // Geocodes the address text through MainActivity; any exception, including
                        // one from a null result, ends in the toast below.
                        Location loc = getMainActivity().getLocationFromAddress(txtAddress.getText().toString());
                        // Builds a geo URI at zoom 14, e.g. "geo:51.5,-0.12?z=14".
                        Uri uri = Uri.parse("geo:" + loc.getLatitude() + "," + loc.getLongitude() + "?z=14");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please enter valid address.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    UIHelper.showLongToastInCenter(myDockActivity, "Please provide a valid address.");
                }
                break;
            case R.id.layoutSkype: {
                if (!Utils.isEmptyOrNull(txtSkype.getText().toString())) {
                    try {
                        Intent intentSkype = new Intent(Intent.ACTION_VIEW);
                        // Opens a Skype chat with a "skype:<name>?chat" URI; if no app handles it
                        // the exception is caught and a toast is shown.
                        intentSkype.setData(Uri.parse("skype:" + txtSkype.getText().toString() + "?chat"));
                        startActivity(intentSkype);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.ShowToast(myDockActivity, "Please check skype is not installed.");
                    }
                } else {
                    UIHelper.showShortToastInCenter(getActivity(), "Please check skype is not installed.");
                }
                break;
            }
            case R.id.layoutMessage:
                // Opens the chat screen for the profile on display.
                getMainActivity().addDockableSupportFragment(ChatFragment.NewInstance(userObject), "ChatFragment");
                break;
            case R.id.layoutSendInvite: {

                try {
                    // The link carries the base64 form of the signed-in user's id, not the id of
                    // the profile on display.
                    String inviteLink = "https://www.profileshare.example/site/add/id/" + Utils.base64Encode(DataHolder.getInstance().getUser().getId());
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // Type and action are set more than once; the later calls win, so the intent
                    // sent is ACTION_SEND with type text/plain, and the "address" extra carries
                    // the profile's mobile number.
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", userObject.getMobile_number());
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey there! " + user.getName() + " would like to share their contact details via the i-Card App, please download the app. i-Card is an easy way to share and keep all your contacts in one platform.  It generates your own QR code for life.\n" + inviteLink);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.imgUser:
                // The photo viewer opens only when the profile has a photo URL.
                if (!Utils.isEmptyOrNull(userObject.getPhoto_url())) {
                    getMainActivity().addDockableSupportFragment(ProfilePhotoFragment.newInstance(userObject), ProfilePhotoFragment.class.getSimpleName());
                }
                break;
            case R.id.imgCompany:
                // A tap on the company logo opens the website as the website row does, but an
                // empty website does nothing here and shows no toast.
                if (!Utils.isEmptyOrNull(txtWebsite.getText().toString())){
                    intentApp(txtWebsite.getText().toString());
                }
                break;
            case R.id.imgqrcode:
                // Opens the QR code screen for the profile.
                getMainActivity().addDockableSupportFragment(QRCodeFragment.newInstance(userObject), QRCodeFragment.class.getSimpleName());
                break;
            case R.id.btnAcceptReq:
                // Accept, both reject buttons, undo and add each show the loader and start one
                // DataCenter call with the profile's id; the reply comes back to
                // responseFromServer.
                acceptRequest(userObject);
                break;
            case R.id.btnRejectReq:
                rejectRequest(userObject);
                break;
            case R.id.btnRejectReq1:
                rejectRequest(userObject);
                break;
            case R.id.btnUndo:
                undoRequest(userObject);
                break;
            case R.id.btnAdd:
                sendRequest(userObject);
                break;
            default:
                break;
        }
    }
    /**
     * Overwrites the listed contact fields of the given user with a single space and returns the
     * same object. Names, photo, website, type, industry, relation_status and id are left as they
     * were. The space is a non-null string, so later .contains and equalsIgnoreCase calls on these
     * fields do not see null.
     */
    private User setUserAcc(User user) {
        user.setAdmin(" ");
        user.setcc_mobile(" ");
        user.setHome_address(" ");
        user.setCompany(" ");
        user.setDesignation(" ");
        user.setCompany_logo(" ");
        user.setCompany_slogan(" ");
        user.setFacebook_url(" ");
        user.setHome_number(" ");
        user.setEmail(" ");
        user.setLatitude(" ");
        user.setLongitude(" ");
        user.setOccupation(" ");
        user.setOffice_number(" ");
        user.setOffice_address(" ");
        user.setTwitter_url(" ");
        user.setSkype_url(" ");
        user.setQr_code(" ");
        user.setMobile_number(" ");
        user.setLinkedin_url(" ");
        return user;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException; setValues and
        // responseFromServer use this reference.
        activtyReference = (MainActivity) activity;
    }

    /**
     * First picks the action buttons for fragmentName and relation_status, then fills the contact
     * rows, text sizes, logo and QR code. Buttons are hidden by zeroing the LinearLayout height
     * and top margin, so they take no room.
     */
    private void setValues() {
        // From recommendations: not_friend leaves only Add, request_received only Accept,
        // request_sent only Undo, and any other status hides them all and shows Message.
        // relation_status must be non-null on this path, because the null check further down runs
        // only after these calls.
        if (fragmentName.equals(RecommendationFragment.class.getSimpleName())) {
            if (userObject.getrelation_status().equalsIgnoreCase("not_friend")) {
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).topMargin = 0;
                layoutMessage.setVisibility(View.GONE);
            } else if (userObject.getrelation_status().equalsIgnoreCase("request_received")) {

                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).topMargin = 0;
                layoutMessage.setVisibility(View.GONE);
            } else if (userObject.getrelation_status().equalsIgnoreCase("request_sent")) {
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).topMargin = 0;
                layoutMessage.setVisibility(View.GONE);
            } else {
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).topMargin = 0;
                layoutMessage.setVisibility(View.VISIBLE);
            }
        } else if (fragmentName.equals(ContactRequestsFragment.class.getSimpleName())) {
            // From contact requests only request_received changes anything: Reject, Add and Undo
            // are collapsed, leaving Accept. Other statuses keep the layout defaults.
            if (userObject.getrelation_status().equalsIgnoreCase("request_received")) {
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).topMargin = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).topMargin = 0;
            }
        } else {
            ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).topMargin = 0;
            // Other callers hide every request button; InviteContactFragment gets Send Invite, and
            // all others get Message.
            if(!fragmentName.equalsIgnoreCase("InviteContactFragment")) {
                layoutSendInvite.setVisibility(View.GONE);
                layoutMessage.setVisibility(View.VISIBLE);
                final AnyTextView txtMsg = (AnyTextView) parentView.findViewById(R.id.txtMessage);
                // The Message label names the contact person, or the company when that is null,
                // for corporate profiles, and names the user otherwise; a null type leaves the
                // label as it was.
                if (userObject.getType() != null) {
                    if (userObject.getType().equalsIgnoreCase("corporate")) {
                        if (userObject.getContact_personal() != null) {
                            txtMsg.setText("Message " + userObject.getContact_personal());
                        } else {
                            txtMsg.setText("Message " + userObject.getCompany());
                        }
                    } else {
                        txtMsg.setText("Message " + userObject.getName());
                    }
                }
            }else {
                layoutSendInvite.setVisibility(View.VISIBLE);
            }
        }
        // The slogan is only ever made visible here; with no slogan, the layout's default
        // visibility stays.
        if (!(Utils.isEmptyOrNull(userObject.getCompany_slogan()))) {
            txtCompanySlogan.setVisibility(View.VISIBLE);
            txtCompanySlogan.setText(userObject.getCompany_slogan());
        }
        // Corporate profiles show the contact person as designation and the office number in the
        // phone row, and hide the user photo; others show photo, mobile number and designation.
        if ("corporate".equals(userObject.getType())) {
            txtDesignation.setText(userObject.getContact_personal());
            if (!Utils.isEmptyOrNull(userObject.getOffice_number())) {
                layoutMobile.setVisibility(View.VISIBLE);
                if (!Utils.isEmptyOrNull(userObject.getcc_office())){
                    int codeIndex=0;
                    // codeIndex ends at the position of the country whose id matches cc_office;
                    // its calling code prefixes the office number, e.g. "+" code "-" number. An
                    // unknown code leaves codeIndex at the list size, and the bare number is shown.
                    for (Countries.Result cntry : countryList.getResult()) {
                        if (userObject.getcc_office().equalsIgnoreCase(cntry.getId())) {
                            break;
                        }
                        codeIndex++;
                    }
                    txtMobile.setText(codeIndex < countryList.getResult().size() ? "+"+ countryList.getResult().get(codeIndex).getCallingCode() + "-" + userObject.getOffice_number() : userObject.getOffice_number());
                }else{
                    txtMobile.setText(userObject.getOffice_number());
                }
            } else {
                layoutMobile.setVisibility(View.GONE);
            }
            imgUser.setVisibility(View.GONE);
        } else {
            // The photo is requested only for URLs containing "http"; Utils.getImage gets this
            // fragment as delegate, and ImageDelegate sets the bitmap when the download ends.
            if (!Utils.isEmptyOrNull(userObject.getPhoto_url()) && userObject.getPhoto_url().contains("http")) {
                imgUser.setImageBitmap(Utils.getImage(userObject.getPhoto_url(), "userImage", this));
            }
            if (!Utils.isEmptyOrNull(userObject.getMobile_number())) {
                layoutMobile.setVisibility(View.VISIBLE);
                if (!Utils.isEmptyOrNull(userObject.getcc_mobile())){
                    int codeIndex=0;
                    // Same lookup as for the office code, against cc_mobile: with five countries
                    // and a match at the third, codeIndex is 2, which is below 5, so that
                    // country's calling code prefixes the number.
                    for (Countries.Result cntry : countryList.getResult()) {
                        if (userObject.getcc_mobile().equalsIgnoreCase(cntry.getId())) {
                            break;
                        }
                        codeIndex++;
                    }
                    txtMobile.setText(codeIndex < countryList.getResult().size() ? "+"+ countryList.getResult().get(codeIndex).getCallingCode() + "-" + userObject.getMobile_number() : userObject.getMobile_number());
                }else{
                    txtMobile.setText(userObject.getMobile_number());
                }
            } else {
                layoutMobile.setVisibility(View.GONE);
            }
            // With an occupation, WordUtils.capitalize upper-cases each word's first character:
            // "sales lead" with "engineer" gives "Sales Lead (engineer)", since the bracket stays
            // first in the last word.
            if (Utils.isEmptyOrNull(userObject.getOccupation())) {
                txtDesignation.setText(userObject.getDesignation());
            } else {
                txtDesignation.setText(WordUtils.capitalize(userObject.getDesignation() + " (" + userObject.getOccupation() + ")"));
            }
        }
        txtCompanyName.setText(userObject.getCompany());
        // Company name size by length, the same in both orientations: under 10 characters gives
        // 30, 10 to 19 gives 24, 20 or more gives 18; "Acme" (4) gives 30.
        if (UIHelper.getScreenOrientation(getMainActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            if ((txtCompanyName.getText().toString().length() < 10)) {
                txtCompanyName.setTextSize(30);
            } else if ((txtCompanyName.getText().toString().length() >= 10) && (txtCompanyName.getText().toString().length() < 20)) {
                txtCompanyName.setTextSize(24);
            } else {
                txtCompanyName.setTextSize(18);
            }
        } else {
            if ((txtCompanyName.getText().toString().length() < 10)) {
                txtCompanyName.setTextSize(30);
            } else if ((txtCompanyName.getText().toString().length() >= 10) && (txtCompanyName.getText().toString().length() < 20)) {
                txtCompanyName.setTextSize(24);
            } else {
                txtCompanyName.setTextSize(18);
            }
        }
        // Each contact row below is visible only when its field is set, and its text view is
        // filled then, because onClick reads these texts rather than userObject.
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
        if (!Utils.isEmptyOrNull(userObject.getPhoto_url())) {

        }
        // Picasso fit() scales the logo to imgCompany's measured size; both callbacks are empty,
        // so a failed load leaves the image view unchanged.
        if (!Utils.isEmptyOrNull(userObject.getCompany_logo())) {
            Picasso.get()
                    .load(userObject.getCompany_logo())
                    .fit()
                    .into(imgCompany, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        } });
        }
        // A null relation_status collapses all four request buttons; request_sent and not_friend
        // hide the QR code, and every other status shows it.
        if (userObject.getrelation_status() == null) {
            ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutRejectBtn.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutAcceptBtn.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutUndoBtn.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) layoutAddBtn.getLayoutParams()).topMargin = 0;
        } else if (userObject.getrelation_status().equalsIgnoreCase("request_sent")) {
            qrcodeLayout.setVisibility(View.GONE);
        } else if (userObject.getrelation_status().equalsIgnoreCase("not_friend")) {
            // Not showing the QR Code for Not Friend
            qrcodeLayout.setVisibility(View.GONE);
        } else {
            qrcodeLayout.setVisibility(View.VISIBLE);
        }
        // A non-empty QR URL shows the QR block even for request_sent or not_friend, overriding
        // the step above; a null URL hides it, and an empty non-null one keeps the earlier choice.
        if (!Utils.isEmptyOrNull(userObject.getQr_code())) {
            qrcodeLayout.setVisibility(View.VISIBLE);
            int myRadius = (int) activtyReference.getResources().getDimension(R.dimen.detail_image_corner_radius);
            Picasso.get()
                    .load(userObject.getQr_code())
                    .fit()
                    .into(imgqrcode, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        } });
        } else if (userObject.getQr_code() == null) {
            qrcodeLayout.setVisibility(View.GONE);
        }
        // The website row, like the others, is shown only when the profile has a website.
        if (!Utils.isEmptyOrNull(userObject.getWebsite())) {
            layoutWebsite.setVisibility(View.VISIBLE);
            txtWebsite.setText(userObject.getWebsite());
        }else {
            layoutWebsite.setVisibility(View.GONE);
        }
        txtCompanyName.setText(userObject.getCompany());
        // Corporate profiles put the industry in the name field; others join first, optional
        // middle and last names, e.g. "Ana Maria Lopez", and a null last name is joined as the
        // text "null".
        if ("corporate".equals(userObject.getType())) {
            txtName.setText(userObject.getIndustry());
        } else {
            if (!Utils.isEmptyOrNull(userObject.getM_name())) {
                txtName.setText(userObject.getF_name() + " " + userObject.getM_name() + " " + userObject.getL_name());
            } else {
                txtName.setText(userObject.getF_name() + " " + userObject.getL_name());
            }
        }
        // Name size in portrait: under 10 characters 30, 10 to 19 24, else 14; in landscape 24, 22
        // and 14. A 15-character name in portrait gets 24.
        if (UIHelper.getScreenOrientation(getMainActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            if ((txtName.getText().toString().length() < 10)) {
                txtName.setTextSize(30);
            } else if ((txtName.getText().toString().length() >= 10) && (txtName.getText().toString().length() < 20)) {
                txtName.setTextSize(24);
            } else {
                txtName.setTextSize(14);
            }
        } else {
            if ((txtName.getText().toString().length() < 10)) {
                txtName.setTextSize(24);
            } else if ((txtName.getText().toString().length() >= 10) && (txtName.getText().toString().length() < 20)) {
                txtName.setTextSize(22);
            } else {
                txtName.setTextSize(14);
            }
        }
    }

    @Override
    public void setTitleBar(final TitleBar titleBar) {
        titleBar.setHeaderColor(getResources().getColor(android.R.color.white));
        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the logo button pops the top back-stack entry.
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setHeadingText("Visiting Card");
        // The settings icon variant depends on the dock activity's IsPush flag.
        if (getDockActivity().IsPush()) {
            titleBar.showRightButton(R.drawable.icon_setting_push);
        } else {
            titleBar.showRightButton(R.drawable.icon_setting);
        }
        titleBar.hideAddButton();
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newInstance runs on each tap and overwrites the static fragmentName with this
                // class's simple name, so a profile view created afterwards takes the last branch
                // of setValues.
                popup(titleBar.btnRight, userObject, newInstance(userObject, UserProfileFragment.class.getSimpleName()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title each time the fragment resumes.
        getMainActivity().setTitle("Visiting Card");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private User getUser() {
        // Returns the signed-in user held by DataHolder.
        return DataHolder.getInstance().getUser();
    }

    private void acceptRequest(User user) {
        // Each request helper shows the loader before its call; only responseFromServer hides it.
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().acceptRequest(user.getId(), this);
    }

    private void rejectRequest(User user) {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().rejectRequest(user.getId(), this);
    }

    private void sendRequest(User user) {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().sendRequest(user.getId(), this);
    }

    private void undoRequest(User user) {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().undoRequest(user.getId(), this);
    }

    @Override
    public void reloadView() {
        // Called when getFriendDetail answers. friend uses GroupUser with fragmentName unchanged,
        // so setValues hides the request buttons and shows Message. request_sent and
        // request_received use GroupUser on the recommendation path. Any other status, or no
        // GroupUser, marks the current profile not_friend and blanks its contact fields, so only
        // Add shows. GroupUser's relation_status must be non-null.
        if (DataHolder.getInstance().GroupUser != null) {
            if (DataHolder.getInstance().GroupUser.getrelation_status().equalsIgnoreCase("friend")) {
                userObject = DataHolder.getInstance().GroupUser;
            } else if (DataHolder.getInstance().GroupUser.getrelation_status().equalsIgnoreCase("request_sent")) {
                userObject = DataHolder.getInstance().GroupUser;
                fragmentName = RecommendationFragment.class.getSimpleName();
            } else if (DataHolder.getInstance().GroupUser.getrelation_status().equalsIgnoreCase("request_received")) {
                userObject = DataHolder.getInstance().GroupUser;
                fragmentName = RecommendationFragment.class.getSimpleName();
            } else {
                userObject.setrelation_status("not_friend");
                fragmentName = RecommendationFragment.class.getSimpleName();
                userObject = setUserAcc(userObject);
            }
        }else if (DataHolder.getInstance().GroupUser == null){
            userObject.setrelation_status("not_friend");
            fragmentName = RecommendationFragment.class.getSimpleName();
            userObject = setUserAcc(userObject);
        }
        // The loader shown in onViewCreated is hidden before the views are filled.
        getMainActivity().hideSweetLoader();
        setNames();
        setValues();
        setListeners();
    }

    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {

    }

    @Override
    public void responseFromServer(WebResponse webResponse) {
        // After an accept, reject, add or undo reply, its message is shown, the loader is hidden
        // and the profile is popped. A null reply fails instanceof, so nothing happens and the
        // loader stays.
        if (webResponse instanceof WebResponse) {
            UIHelper.showShortToastInCenter(activtyReference, webResponse.getMessage());
            getMainActivity().hideSweetLoader();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void ImageDelegate(String imagePath) {
        // Views may only be changed on the UI thread, so the loaded bitmap is set through
        // runOnUiThread. A download that ends after this screen has left its activity shows
        // nothing.
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            public void run() {
                // Sets the bitmap from Utils.getImage on the current userObject's photo URL,
                // passing this fragment as delegate as setValues does.
                imgUser.setImageBitmap(Utils.getImage(userObject.getPhoto_url(), "userImage", UserProfileFragment.this));
            }
        });
    }
}
