/*
 * Gives the app's screens one shared base: a web service client that every instance reuses,
 * references to the host activity and its preference helper, and bookkeeping for the loading
 * indicator. It also shares a user's profile link or QR image through Android send intents and
 * shows an overflow popup menu that moves between screens. It runs the logout and deactivation
 * flows, static prefix filters over user lists and a camera permission callback. onCreate runs
 * createClient and then builds the shared client if none exists. onActivityCreated then fills ctx,
 * myDockActivity and prefHelper, which the menu, logout and toast code read later. The host
 * activity must be both a DockActivity and a MainActivity, because the getters cast getActivity()
 * to each type.
 */
package com.lorsavex.fragments.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.activities.DockActivity;
import com.lorsavex.activities.EditProfileCorporationActivity;
import com.lorsavex.activities.EditProfileIndividualActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.QRCodeScanActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.SocialModel;
import com.lorsavex.entities.User;
import com.lorsavex.fcm.MyFirebaseMessagingService;
import com.lorsavex.fragments.BlockUsersFragment;
import com.lorsavex.fragments.ContactListFragment;
import com.lorsavex.fragments.ContactRequestsFragment;
import com.lorsavex.fragments.GroupFragment;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.fragments.ProfileFragment;
import com.lorsavex.fragments.RecommendationFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.DeveloperHelper;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.PermissionHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.iCardApi;
import com.lorsavex.ui.views.TitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BaseSupportFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so every instance of this class and its subclasses shares one client; it is set in
     * the first onCreate that finds it null and is never reset here.
     */
    public static iCardApi webService;
    /**
     * Stays null until onActivityCreated runs; the popup's "currently on it" toasts pass it as
     * their context.
     */
    public DockActivity myDockActivity;
    protected Activity ctx;
    protected MainActivity activtyReference;
    /**
     * Built during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment, normally the main thread.
     */
    protected Handler handler = new Handler();
    public BasePreferenceHelper prefHelper;
    /**
     * loadingStarted sets it and loadingFinished clears it; checkLoading reads it to refuse
     * overlapping work.
     */
    private boolean isLoading;
    /**
     * Holds the id of the user most recently passed to a share method; ShareQrCodeTask reads it
     * only in onPostExecute, after the download, so it sees whatever the latest call stored.
     */
    private String userid;
    /**
     * Reads the wifi and mobile connection states and only logs them; it changes no field and
     * starts no request.
     */
    protected BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can return null when the device has no network of that type, and that
            // case counts as not connected.
            boolean isWifiConnected = wifi != null ? wifi.isConnected() : false;
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isMobileConnected = mobile != null ? mobile.isConnected() : false;
            Log.d("NETWORK STATUS", "wifi==" + isWifiConnected + " & mobile==" + isMobileConnected);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The createClient hook runs after super.onCreate but before the shared client check, so
        // an override in the first fragment created still sees webService as null.
        createClient();
        // Only the first instance to get here builds the client; later fragments skip the factory
        // call and reuse the static one.
        if (webService == null) {
            webService = WebServiceFactory.getInstance();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ctx is captured only here, so getBaseActivity returns null before this callback has run.
        ctx = getActivity();
        myDockActivity = getDockActivity();
        prefHelper = new BasePreferenceHelper(getDockActivity());
        // Replaces the helper built on the line above with MainActivity's own prefHelper, so this
        // fragment and the activity share one preference object.
        prefHelper = getMainActivity().prefHelper;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The window and its decor view are checked before the keyboard is hidden; the
        // DockActivity cast still requires a host of that type.
        if (getDockActivity().getWindow() != null && getDockActivity().getWindow().getDecorView() != null) {
            UIHelper.hideSoftKeyboard(getDockActivity(), getDockActivity().getWindow().getDecorView());
        }
    }

    /**
     * Empty hook that subclasses override; onCreate calls it once per fragment instance, before
     * the shared client is checked.
     */
    protected void createClient() {
    }

    /**
     * Returns an empty title by default; subclasses override it to supply their own.
     */
    public String getTitleName() {

        return "";

    }

    /**
     * getDockActivity() is dereferenced without a check, so this must be called while the fragment
     * is attached.
     */
    public void loadingStarted() {

        getDockActivity().onLoadingStarted();
        isLoading = true;
    }

    /**
     * The null check lets this run after detach without crashing; isLoading is cleared either way,
     * so checkLoading unblocks even when the indicator could not be hidden.
     */
    public void loadingFinished() {
        if (getDockActivity() != null) {
            getDockActivity().onLoadingFinished();
        }
        isLoading = false;
    }

    /**
     * A plain cast: it returns null when detached and throws ClassCastException if the host is not
     * a DockActivity.
     */
    protected DockActivity getDockActivity() {
        return (DockActivity) getActivity();
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Returns the activity stored in onActivityCreated, not the live result of getActivity().
     */
    protected Activity getBaseActivity() {
        return ctx;
    }

    /**
     * Requires a MainActivity host whose titleBar field has been set; otherwise this throws or
     * returns null.
     */
    protected TitleBar getTitleBar() {
        return getMainActivity().titleBar;
    }

    /**
     * Only shows the TitleBar it is given; it does not store it or change getTitleBar's result.
     */
    public void setTitleBar(TitleBar titleBar) {
        titleBar.showTitleBar();
    }

    /**
     * Resolves the theme's listPreferredItemHeight attribute and converts it to pixels with the
     * current display metrics; for example, a 48dp value at density 2.0 gives 96.
     */
    protected int getListPreferredItemHeight() {

        TypedValue typedValue = new TypedValue();
        // Get the ListPreferredItemHeight value
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getDimension yields float pixels and the int cast truncates toward zero, so 72.75
        // becomes 72.
        return (int) typedValue.getDimension(displayMetrics);

    }

    protected void notImplemented() {

        UIHelper.showLongToastInCenter(getActivity(), "Coming Soon");
    }

    protected void serverNotFound() {

        UIHelper.showLongToastInCenter(getActivity(), "Unable to connect to the server, are you connected to the internet?");
    }

    /**
     * Posts loadingFinished to the UI thread so background callbacks can call it; getActivity()
     * must still be non-null at the moment of the call.
     */
    protected void finishLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingFinished();
            }
        });

    }

    /**
     * Used as a guard: it returns false and shows the wait message while a load is running, and
     * true otherwise.
     */
    protected boolean checkLoading() {
        if (isLoading) {
            UIHelper.showLongToastInCenter(getActivity(), R.string.message_wait);
            return false;
        }
        return true;
    }


    //region ^^^^^^^^^^^^^^^^^^^^^^^^ Share App ^^^^^^^^^^^^^^^^^^^^^^^^

    private void sharesApp(User user) {
        // Without a network it shows the server toast; with a network it starts the download only
        // when the user has a non-empty QR URL, and otherwise does nothing visible.
        userid = user.getId();
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            String url = user.getQr_code();
            if (!Utils.isEmptyOrNull(url)) {
                new ShareQrCodeTask().execute(url);
            }
        } else {
            serverNotFound();
        }
    }

    /**
     * Downloads the QR image off the main thread in doInBackground, then in onPostExecute on the
     * main thread it stores the image in the media store and sends it together with the profile
     * link.
     */
    private class ShareQrCodeTask extends AsyncTask<String, Bitmap, Bitmap> {


        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * params[0] is the image URL; an IOException yields null, and decodeStream can also give
         * null when the data is not an image.
         */
        protected Bitmap doInBackground(String... params) {
            Bitmap icon = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection)
                        url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream reads the whole response body into a Bitmap before the method
                // returns.
                icon = BitmapFactory.decodeStream(input);
                return icon;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Uri bmpUri;
            // insertImage writes the bitmap into the shared media store and returns a content URI
            // string, which is parsed on the next line and attached as the stream.
            String path = MediaStore.Images.Media.insertImage(getDockActivity().getContentResolver(), result, "icard User", null);
            bmpUri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The share URL held by DataHolder takes precedence; when it is null or empty, a fixed
            // fallback base is used. Both append "/" and the encoded id, so base "B" with encoded
            // id "xyz" gives "B/xyz".
            String shortend_link_qr = DataHolder.getInstance().getShareURL();
            if (!Utils.isEmptyOrNull(shortend_link_qr)) {
                try {
                    String encodedUserId = Utils.base64Encode(userid);
                    intent.putExtra(Intent.EXTRA_TEXT, shortend_link_qr + "/" + encodedUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String encodedUserId = Utils.base64Encode(userid);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.sharelink.example/add/id/" + encodedUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The stream extra and the image MIME type are set after the text, so the receiving
            // app gets both the image and the link.
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.setType("image/*");
            startActivity(intent);
        }

    }

    /**
     * Builds the same link as the QR task but sends it as plain text only, and starts the send
     * intent directly instead of through a chooser.
     */
    private void sharesAppSocialMedia(User user) {
        userid = user.getId();
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String shortend_link_email = DataHolder.getInstance().getShareURL();
            if (!Utils.isEmptyOrNull(shortend_link_email)) {
                try {
                    String encodedUserId = Utils.base64Encode(userid);
                    intent.putExtra(Intent.EXTRA_TEXT, shortend_link_email + "/" + encodedUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String encodedUserId = Utils.base64Encode(userid);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.sharelink.example/add/id/" + encodedUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intent.setType("text/plain");
            startActivity(intent);
        } else {
            serverNotFound();
        }
    }

    /**
     * Builds a share link for contactId when it is non-null and for the user's own id otherwise.
     * It then writes an invitation text that names selected_contact_name when one is given and
     * opens a chooser titled "Share With".
     */
    public void shareClick(User user, String selected_contact_name, String contactId) {
        userid = user.getId();
        String name;
        // user.getType() must be non-null here, because equals is called on it.
        if (user.getType().equals("individual")) {
            if (!Utils.isEmptyOrNull(user.getM_name())) {
                name = user.getF_name();
            } else {
                name = user.getF_name();
            }
        } else {
            name = user.getIndustry();
        }
        // If encoding throws in either branch, this stays null and string concatenation puts the
        // literal text "null" at the end of the message.
        String shareLink = null;
        String shortend_link = DataHolder.getInstance().getShareURL();
        if (!Utils.isEmptyOrNull(shortend_link)) {
            try {
                // A non-null contactId takes precedence over the user's own id.
                if (contactId != null) {
                    shareLink = shortend_link + "/" + Utils.base64Encode(contactId);
                } else {
                    shareLink = shortend_link + "/" + Utils.base64Encode(userid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            try {
                if (contactId != null) {
                    shareLink = "https://www.sharelink.example/site/add/id/" + Utils.base64Encode(contactId);
                } else {
                    shareLink = "https://www.sharelink.example/site/add/id/" + Utils.base64Encode(userid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        if (selected_contact_name != null) {
            // The sender name comes from DataHolder's signed-in user, which must be non-null; the
            // shared person is only named when selected_contact_name is given.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! " + DataHolder.getInstance().getUser().getName() +
                    " would like to share " + selected_contact_name + "'s contact details via the i-Card App, please download the app.." + "\n i-Card is an easy way to share and keep all your contacts in one platform . It generates your own QR code for life.\n" + shareLink);
        } else {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey there! " + DataHolder.getInstance().getUser().getName() + " would like to share their contact details via the i-Card App, please download the app.." + "\n i-Card is an easy way to share and keep all your contacts in one platform . It generates your own QR code for life.\n" + shareLink);
        }

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "i-Card Invitation");

        // A chooser makes the user pick a target app each time, with the subject set to the
        // invitation title.
        startActivity(Intent.createChooser(emailIntent, "Share With"));
    }

    /**
     * Builds a link to the given user's id, then lists every activity that accepts a text/plain
     * send. Each target is wrapped in a LabeledIntent with its own component, label and icon, and
     * the list goes into a chooser as initial intents.
     */
    public void onShareClick(User user) {
        userid = user.getId();
        String name;
        if (user.getType().equals("individual")) {
            if (!Utils.isEmptyOrNull(user.getM_name())) {
                name = user.getF_name();
            } else {
                name = user.getF_name();
            }
        } else {
            name = user.getIndustry();
        }
        String shortend_link_qr_for_other = null;

        String shortend_link = DataHolder.getInstance().getShareURL();
        if (!Utils.isEmptyOrNull(shortend_link)) {
            try {
                shortend_link_qr_for_other = shortend_link + "/" + Utils.base64Encode(userid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                shortend_link_qr_for_other = "https://www.sharelink.example/add/id/" + Utils.base64Encode(userid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ////////*********** Email Intent for otherShareFragment ***************//////////
        String impoPost = name + "'s";
        PackageManager pm = getActivity().getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        // The chooser wraps emailIntent before the loop changes it, so its base target is the
        // plain text/plain send; the labelled targets are added afterwards as extras.
        Intent openInChooser = Intent.createChooser(emailIntent, "Share on..");

        // The query runs before any component is set, so it matches every activity that accepts a
        // text/plain ACTION_SEND; flag 0 applies no extra filtering.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each target with its label in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);

            String packageName = ri.activityInfo.packageName;
            // The same emailIntent object is reconfigured on each pass with that target's package
            // and activity class before being wrapped.
            emailIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            // The type switches to message/rfc822 after the query, so the wrapped intents carry
            // that type even though the targets were found with text/plain.
            emailIntent.setType("message/rfc822");
            // Ids are compared ignoring case: the signed-in user's own profile gets the "their
            // contact details" text, and any other user is named in the message.
            if (user.getId().equalsIgnoreCase(DataHolder.getInstance().getUser().getId())) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hey there! " + DataHolder.getInstance().getUser().getName() + " would like to share their contact details via the i-Card App, please download the app.." + "\n i-Card is an easy way to share and keep all your contacts in one platform.It generates your own QR code for life.\n" + shortend_link_qr_for_other);
            } else {
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hey there! " + DataHolder.getInstance().getUser().getName() + " would like to share " + user.getName() + "'s contact details via the i-Card App, please download the app." + "\n i-Card is an easy way to share and keep all your contacts in one platform.It generates your own QR code for life.\n" + shortend_link_qr_for_other);
            }

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "i-Card Invitation");
            if (packageName.equalsIgnoreCase("com.linkedin.android")) {
                emailIntent.setPackage(packageName);
            }

            Log.i("SHARE CHECK", packageName);
            intentList.add(new LabeledIntent(emailIntent, packageName, ri.loadLabel(pm), ri.icon));

        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // EXTRA_INITIAL_INTENTS adds these labelled targets as extra entries in the chooser.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    /**
     * Sends a fixed text through a plain ACTION_SEND with no chooser; startActivity throws if no
     * app can handle it.
     */
    public void shareApp(User user) {

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, "Text about this User,use this app \n https://www.play.google.com/com.lorsavex");

        sendIntent.setType("text/plain");

        startActivity(sendIntent);
    }

    //endregion

    //region  ^^^^^^^^^^^^^^^^^^^^^^^^ Chrome App ^^^^^^^^^^^^^^^^^^^^^^^^

    public void intentAppOnChrome(String url) {
        // URLs that fail Utils.isValidatedURL do nothing. Valid ones first try a fixed browser
        // component, and an ActivityNotFoundException falls back to a generic ACTION_VIEW.
        if (Utils.isValidatedURL(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName
                        .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setData(Uri.parse(url));
                getDockActivity().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // The fallback lets the system pick any app that can view the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getDockActivity().startActivity(intent);
            }
        }
    }

    public void intentApp(String url) {
        if (Utils.isValidatedURL(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            String http = "http://";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(http + url));
            startActivity(intent);
        }
    }
//endregion     *********************Three Dot Pop-Up*********************

    public void popup(ImageView ivOptions, final User user, Fragment mfragment) {

        // Builds the overflow menu from R.menu.main and adds badge counts to two entries. It
        // removes the entry for the screen already shown and routes each click to a screen, an
        // activity or the account flows.
        PopupMenu popupMenu = new PopupMenu(getMainActivity(), ivOptions);
        popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());

        final Fragment fragment;
        // Looks up the fragment currently in mainFrameLayout, not mfragment or this one; it must
        // be non-null because getClass() is called on it below and in the click handler.
        fragment = getFragmentManager().findFragmentById(R.id.mainFrameLayout);
        Menu menu = popupMenu.getMenu();
        // Fixed positions: index 4 is relabelled with the request count and index 0 with the
        // contact count, so reordering R.menu.main changes which entries get badges.
        MenuItem contactrequest = menu.getItem(4);
        MenuItem contactlist = menu.getItem(0);


        if (MyFirebaseMessagingService.Contact_Request != null) {
            contactrequest.setTitle(getResources().getString(R.string.friend_requests) + "   (" + MyFirebaseMessagingService.Contact_Request + ")");
        }
        // Runs after the messaging service check, so a non-null SignInActivity count replaces the
        // title set just above; the same holds for the contact list pair below.
        if (SignInActivity.BadgeCRNo != null) {
            contactrequest.setTitle(getResources().getString(R.string.friend_requests) + "   (" + SignInActivity.BadgeCRNo + ")");
        }
        if (MyFirebaseMessagingService.Contact_List != null) {
            contactlist.setTitle(getResources().getString(R.string.all_contact) + "     (" + MyFirebaseMessagingService.Contact_List + ")");
        }
        if (SignInActivity.BadgeCLNo != null) {
            contactlist.setTitle(getResources().getString(R.string.all_contact) + "     (" + SignInActivity.BadgeCLNo + ")");
        }
        // Removes the entry that would reopen the current screen: Profile and Home both drop card,
        // and the Block, Recommendation and Group screens drop their own entries. On the contact
        // list screen nothing is removed, and the click handler's toast covers that case.
        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(ContactListFragment.class.getSimpleName())) {
            if (fragment.getClass().getSimpleName().equalsIgnoreCase(ProfileFragment.class.getSimpleName())) {
                menu.removeItem(R.id.card);
            } else {
                if (fragment.getClass().getSimpleName().equalsIgnoreCase(BlockUsersFragment.class.getSimpleName())) {
                    menu.removeItem(R.id.blockcontact);
                } else {
                    if (fragment.getClass().getSimpleName().equalsIgnoreCase(RecommendationFragment.class.getSimpleName())) {
                        menu.removeItem(R.id.recommendation);
                    } else {
                        if (fragment.getClass().getSimpleName().equalsIgnoreCase(GroupFragment.class.getSimpleName())) {
                            menu.removeItem(R.id.group);
                        } else {
                            if (fragment.getClass().getSimpleName().equalsIgnoreCase(HomeFragment.class.getSimpleName())) {
                                menu.removeItem(R.id.card);
                            }
                        }
                    }
                }
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {


                    // Clears the contact list badge counters, refreshes the app badge, reports
                    // last seen through DataCenter with fixed arguments and resets the
                    // SignInActivity count, all before navigating.
                    case R.id.contactList:
                        MyFirebaseMessagingService listMessagingService = new MyFirebaseMessagingService();
                        listMessagingService.resetContactList();
                        listMessagingService.setBadge(getContext());
                        DataCenter.getInstance().lastSeen("3", "2", null);

                        SignInActivity.resetBadgeCLNo();

                        // When the contact list is already showing, a toast appears instead of
                        // stacking a second copy.
                        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(ContactListFragment.class.getSimpleName())) {
                            getMainActivity().addDockableSupportFragmentWithAnim(ContactListFragment.newInstance(null), ContactListFragment.class.getSimpleName());
                        } else {
                            UIHelper.showShortToastInCenter(myDockActivity, getBaseActivity().getString(R.string.currently_on_it));
                        }
                        return true;

                    // Opens the signed-in user's own profile without checking the current screen;
                    // that entry is removed only on the Profile and Home screens.
                    case R.id.card:
                        getMainActivity().addDockableSupportFragmentWithAnim(ProfileFragment.newInstance(DataHolder.getInstance().getUser()), ProfileFragment.class.getSimpleName());
                        return true;

                    case R.id.scanner:
                        // With camera permission the scanner activity opens; otherwise
                        // PermissionHelper asks for it, and the user has to tap the entry again
                        // after granting.
                        if (PermissionHelper.isAuthorized(getContext(), Manifest.permission.CAMERA)) {
                            try {
                                getMainActivity().changeActivity(QRCodeScanActivity.class, false);
                            } catch (RuntimeException e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            PermissionHelper.requestForPermission(getContext(), PermissionHelper.CAMERA);

                        }

                        return true;
                    case R.id.group:
                        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(GroupFragment.class.getSimpleName()))

                        {
                            getMainActivity().addDockableSupportFragmentWithAnim(GroupFragment.newInstance(), GroupFragment.class.getSimpleName());
                        } else {
                            UIHelper.showShortToastInCenter(myDockActivity, getBaseActivity().getString(R.string.currently_on_it));
                        }

                        return true;

                    case R.id.recommendation:

                        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(RecommendationFragment.class.getSimpleName())) {
                            getMainActivity().addDockableSupportFragmentWithAnim(RecommendationFragment.newInstance(""), RecommendationFragment.class.getSimpleName());
                        } else {
                            UIHelper.showShortToastInCenter(myDockActivity, getBaseActivity().getString(R.string.currently_on_it));
                        }

                        return true;

                    case R.id.blockcontact:
                        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(BlockUsersFragment.class.getSimpleName())) {
                            getMainActivity().addDockableSupportFragmentWithAnim(BlockUsersFragment.newInstance(), BlockUsersFragment.class.getSimpleName());
                        } else {
                            UIHelper.showShortToastInCenter(myDockActivity, getBaseActivity().getString(R.string.currently_on_it));
                        }
                        return true;

                    case R.id.friendRequests:
                        MyFirebaseMessagingService requestMessagingService = new MyFirebaseMessagingService();
                        requestMessagingService .resetContactRequest();
                        requestMessagingService.setBadge(getContext());
                        DataCenter.getInstance().lastSeen("0", "1", null);

                        SignInActivity.resetBadgeCRNo();
                        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(ContactRequestsFragment.class.getSimpleName())) {
                            getMainActivity().addDockableSupportFragmentWithAnim(ContactRequestsFragment.newInstance(""), ContactRequestsFragment.class.getSimpleName());
                        } else {
                            UIHelper.showShortToastInCenter(myDockActivity, getBaseActivity().getString(R.string.currently_on_it));
                        }
                        return true;


                    case R.id.editProfile:
                        // The editor is chosen by the signed-in user's type: "individual" opens
                        // the individual form, and any other value opens the corporation form.
                        if (DataHolder.getInstance().getUser().getType().equals("individual")) {
                            getMainActivity().changeActivity(EditProfileIndividualActivity.class, false);
                        } else {
                            getMainActivity().changeActivity(EditProfileCorporationActivity.class, false);
                        }
                        return true;

                    case R.id.logout:
                        logout();
                        return true;
                    case R.id.share:
                        // Sharing is allowed for the signed-in user's own profile and for users
                        // whose follow status is "1"; anyone else only gets a toast.
                        if (DataHolder.getInstance().getUser().getId().equals(user.getId())) {
                            onShareClick(user);
                        } else {

                            if (user.getFollow_status() != null && user.getFollow_status().equals("1")) {
                                onShareClick(user);
                            } else {
                                UIHelper.showShortToastInCenter(myDockActivity, "You can only share the profiles of your contacts.");
                            }
                        }
                        return true;

                    case R.id.visitWebsite:
                        intentApp("https://www.sharelink.example/");
                        return true;
                    case R.id.deactivate:
                        deactivate();
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();

    }

    //region LOGOUT
    public void logout() {
        // Asks for confirmation first; only the dialog's click listener logs out, so dismissing
        // the alert keeps the session.
        getMainActivity().showSweetExitAlert("Yes", "No", "", "Are you sure to logout from this app?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getContext() is cast to Activity and must be non-null, so the fragment has to be
                // attached when the dialog button is pressed.
                String device_id = DeveloperHelper.getDeviceUuId((Activity) getContext());
                DataCenter.getInstance().logoutUser(device_id, null);
                // resetLoginData clears the preferences before setLoginStatus(false) runs, so the
                // false login status is written after the clear and is kept.
                resetLoginData();
                prefHelper.setLoginStatus(false);
                // The shared SocialModel is replaced with a new empty one rather than left null,
                // so later readers of Dataholder.model get an object.
                Dataholder.getInstance().model = null;
                Dataholder.getInstance().model = new SocialModel();
                getMainActivity().changeActivity(SignInActivity.class, true);

            }
        });
    }

    /**
     * Same confirmation pattern as logout: it sends the deactivate request, clears local login
     * data and returns to sign-in with the current activity finished.
     */
    public void deactivate() {
        getMainActivity().showSweetExitAlert("Yes", "No", "", "Are you sure to deactivate your profile?", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The message is stored on DataHolder before the reset, and resetLoginData clears
                // only the user and token, so the message survives for later reads.
                DataHolder.getInstance().setDeactivateMsg("You have successfully deactivated your profile! If you want to activate your profile please login with your credentials and your profile become active.");
                DataCenter.getInstance().deactivateUser(null);
                resetLoginData();
                prefHelper.setLoginStatus(false);
                getMainActivity().changeActivity(SignInActivity.class, true);


            }

        });
    }

    /**
     * Clears both badge counters and refreshes the badge, removes the stored user and clears the
     * preferences, then drops DataHolder's user and token; prefHelper must already be set by
     * onActivityCreated.
     */
    private void resetLoginData() {
        MyFirebaseMessagingService messagingService = new MyFirebaseMessagingService();
        messagingService.resetContactList();
        messagingService.resetContactRequest();
        messagingService.setBadge(getContext());
        // removeUser runs before clear; clear then wipes the remaining preferences.
        prefHelper.removeUser();
        prefHelper.clear();
        DataHolder.getInstance().setUser(null);
        DataHolder.getInstance().setToken(null);
    }//endregion

    //region ^^^^^^^^^^^^^^^^^^^^^^^^  Filter Functions ^^^^^^^^^^^^^^^^^^^^^^^^

    public static List<User> filterStart(String pattern, Iterable<User> userList) {
        // A null list gives an empty list. Corporate users with a non-null company are matched on
        // the company prefix, and everyone else on the first name prefix, ignoring case in the
        // default locale. An empty pattern keeps everyone except corporate users with an empty
        // company.
        if (userList == null) {
            return new LinkedList<User>();
        }
        List<User> matchingItems = new LinkedList<User>();

        // Iterate over all items. Note that since "userList" may have an
        // arbitrary implementation of Iterable, this "iterator" may be
        // eventually slow to iterate over.
        Iterator<User> iterator = userList.iterator();
        if (iterator == null) {
            return matchingItems;
        }

        while (iterator.hasNext()) {

            User item = iterator.next();

            // A corporate user whose company is non-null but empty is never matched and does not
            // fall back to first name; in the else branch getF_name() must be non-null.
            if (item.getCompany() != null && item.getType().equalsIgnoreCase("corporate")) {
                // Check if current item matches the filter pattern
                if (item.getCompany().length() > 0) {
                    if (item.getCompany().toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                        matchingItems.add(item);
                    }
                }
            } else {
                // Check if current item matches the filter pattern
                if (item.getF_name().toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                    matchingItems.add(item);
                }
            }

        }

        return matchingItems;
    }

    /**
     * Keeps users whose company (for corporate users with a company) or first name starts with a
     * digit, so company "42 Traders" is kept and "Traders 42" is not; the length checks skip empty
     * names before charAt(0).
     */
    public static List<User> filterStartWithNumber(Iterable<User> userList) {
        if (userList == null) {
            return new LinkedList<User>();
        }
        List<User> matchingItems = new LinkedList<User>();

        // Iterate over all items. Note that since "userList" may have an
        // arbitrary implementation of Iterable, this "iterator" may be
        // eventually slow to iterate over.
        Iterator<User> iterator = userList.iterator();
        if (iterator == null) {
            return matchingItems;
        }

        while (iterator.hasNext()) {
            User item = iterator.next();

            if (item.getCompany() != null && item.getType().equalsIgnoreCase("corporate")) {
                // Check if current item matches the filter pattern
                if (item.getCompany().length() > 0) {
                    // Lowercasing does not affect the digit test; it only runs after the length
                    // check.
                    if (Character.isDigit(item.getCompany().toLowerCase(Locale.getDefault()).charAt(0))) {
                        matchingItems.add(item);
                    }
                }
            } else {
                // Check if current item matches the filter pattern
                if (item.getF_name().length() > 0 && Character.isDigit(item.getF_name().toLowerCase(Locale.getDefault()).charAt(0))) {
                    matchingItems.add(item);
                }
            }

        }

        return matchingItems;
    }


    /**
     * Tries several name forms in order and adds a user at most once, on the first that starts
     * with the pattern; the company is checked only if every name form fails. A null middle name
     * is joined as the text "null", so it never matches ordinary input.
     */
    public static List<User> filter(String pattern, Iterable<User> userList, boolean fullname) {

        if (userList == null) {
            return new LinkedList<User>();
        }
        List<User> matchingItems = new LinkedList<User>();

        // Iterate over all items. Note that since "userList" may have an
        // arbitrary implementation of Iterable, this "iterator" may be
        // eventually slow to iterate over.
        Iterator<User> iterator = userList.iterator();
        if (iterator == null) {
            return matchingItems;
        }

        while (iterator.hasNext()) {
            User item = iterator.next();

            // The else-if chain keeps duplicates out: first, middle and last "sam  reed" (empty
            // middle, two spaces) fails for "sam r", but the next test, "sam reed", matches.
            if ((item.getF_name() + " " + item.getM_name() + " " + item.getL_name()).toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                matchingItems.add(item);
            } else if ((item.getF_name() + " " + item.getL_name()).toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                matchingItems.add(item);
            } else if ((item.getM_name() + " " + item.getL_name()).toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                matchingItems.add(item);
            } else if ((item.getF_name() + " ").toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                matchingItems.add(item);
            } else if ((item.getM_name() + " ").toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                matchingItems.add(item);
            } else if (item.getCompany() != null) {
                if (item.getCompany().length() > 0) {
                    if (item.getCompany().toLowerCase(Locale.getDefault()).startsWith(pattern.toLowerCase(Locale.getDefault()))) {
                        matchingItems.add(item);
                    }
                }
            }
        }

        return matchingItems;
    }

    //endregion

    public void setWidth(ListView lv) {
        // 120 is in raw pixels, not dp, so the list's physical width changes with screen density;
        // the height fills the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.MATCH_PARENT);
        lv.setLayoutParams(params);
    }

    /**
     * Id to identify a request for the camera permission.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Asks for CAMERA through the activity with REQUEST_CAMERA as the request code, the code that
     * onRequestPermissionsResult checks.
     */
    private void requestCameraPermission() {


        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only REQUEST_CAMERA (0) is handled. A single granted result opens the scanner; an empty
        // result array, as after a cancelled request, or a denial shows the long toast.
        if (requestCode == REQUEST_CAMERA) {
            Log.i("TAG", "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, open the scanner
                getMainActivity().changeActivity(QRCodeScanActivity.class, false);
            } else {
                Toast.makeText(getContext(), "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show();
            }
        }

    }
}
