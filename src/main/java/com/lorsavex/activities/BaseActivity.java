/*
 * The helpers are independent of each other except for two pieces of shared state. The loader and
 * both alerts share the single sweetDialog slot, so showing any of them first dismisses whatever
 * dialog is up. lastClickTime carries the double-click guard across calls. The location and
 * geocoding helpers print or swallow failures and return null instead of throwing.
 * addContactToMobile builds one batch in which every data row points back to the raw contact
 * inserted first.
 */
package com.lorsavex.activities;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.Location;
import com.lorsavex.helpers.BasePreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: shared preferences, activity switching, sweet-alert loader and alerts,
 * a double-click guard, geocoding and writing a contact into the phone book.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Minimum gap, in milliseconds, between two accepted clicks.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 1000;

    /**
     * Created in onCreate, so a subclass sees null here until super.onCreate has run.
     */
    public BasePreferenceHelper prefHelper;
    /** Push token sent with a sign-up; refreshed on every resume, as it may arrive late. */
    protected String token;
    /**
     * The single slot shared by the loader and the alerts, so at most one of them is on screen at
     * a time.
     */
    private SweetAlertDialog sweetDialog;
    /**
     * Starting at minus the interval accepts the very first click. elapsedRealtime is never
     * negative, so now minus this value is at least 1000.
     */
    private long lastClickTime = -DOUBLE_CLICK_INTERVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefHelper = new BasePreferenceHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        token = AppConstants.deviceToken;
    }

    public <T> void changeActivity(Class<T> T, boolean isFinishCurrentActivity) {
        changeActivity(T, isFinishCurrentActivity, null);
    }

    public <T> void changeActivity(Class<T> T, boolean isFinishCurrentActivity, Bundle bundle) {
        Intent intent = new Intent(this, T);
        // With CLEAR_TOP, a target already in the task is brought forward and the screens above it
        // are finished, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Must follow startActivity for these animations to apply to this transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        if (isFinishCurrentActivity) {
            finish();
        }
    }

    public void showSweetLoader() {
        // Dismisses any earlier loader or alert so its reference is not dropped while it is still
        // showing.
        hideSweetLoader();
        sweetDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        sweetDialog.setCancelable(false);
        sweetDialog.show();
    }

    public void hideSweetLoader() {
        if (sweetDialog != null && sweetDialog.isShowing()) {
            sweetDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call never dismisses a stale
        // dialog.
        sweetDialog = null;
    }

    /**
     * The arguments are the confirm button text, the cancel button text (no cancel button is shown
     * for a one-way alert), the content and the title.
     */
    public void showSweetWarningAlert(String confirm, String cancel, String content, String title) {
        showSweetAlert(SweetAlertDialog.WARNING_TYPE, confirm, content, title);
    }

    public void showSweetFailureAlert(String confirm, String cancel, String content, String title) {
        showSweetAlert(SweetAlertDialog.ERROR_TYPE, confirm, content, title);
    }

    private void showSweetAlert(int type, String confirm, String content, String title) {
        // A dialog cannot be shown on an activity that is finishing, so the alert is dropped.
        if (isFinishing()) {
            return;
        }
        hideSweetLoader();
        sweetDialog = new SweetAlertDialog(this, type)
                .setTitleText(title)
                .setContentText(TextUtils.isEmpty(content) ? null : content)
                .setConfirmText(confirm);
        sweetDialog.show();
    }

    /**
     * True when the previous accepted click was less than a second ago.
     */
    public boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: after a click accepted at 4500 ms, a click at 5000 gives 500 < 1000 and counts
        // as a double click. lastClickTime stays 4500, so a click at 5600 (1100 later) is
        // accepted.
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        // Only accepted clicks move the mark, so every tap within a second of the last accepted
        // one is rejected.
        lastClickTime = now;
        return false;
    }

    /**
     * First geocoder match for the address, or null when there is none or the lookup fails.
     */
    public Location getLocationFromAddress(String strAddress) {
        try {
            // The lookup runs synchronously on the calling thread. Up to five matches are
            // requested, but only the first is used.
            List<Address> address = new Geocoder(this).getFromLocationName(strAddress, 5);
            if (address != null && address.size() > 0) {
                return new Location(address.get(0).getLatitude(), address.get(0).getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Last known fix from GPS, else from the network provider; null without one or without
     * location permission.
     */
    public android.location.Location showCurrentLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            android.location.Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Addresses at the given fix, or null when the lookup fails or finds none.
     */
    public List<Address> getAddress(android.location.Location location) {
        try {
            // A null location throws NullPointerException here, which the catch below turns into a
            // null result.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes one raw contact with its name, mobile, email, home and work numbers into the phone
     * book. Empty values are left out.
     */
    public void addContactToMobile(String name, String mobile, String email, String home, String office) {
        // Each data row fills its raw contact id by back reference to operation 0, so the raw
        // contact insert must stay first in this list.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null account type and name make a contact stored on the device only, not tied to a
        // sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        addContactData(ops, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name, null, 0);
        addContactData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER, mobile,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        addContactData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER, home,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        addContactData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER, office,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        addContactData(ops, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.DATA, email,
                ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        try {
            // Failures, such as a missing contacts-write permission, are printed and not reported
            // to the caller.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addContactData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value,
                                String typeColumn, int type) {
        // Both null and "" skip the row, so a missing field adds nothing to the batch.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        // The name row passes a null type column, so it gets no TYPE value and the 0 passed with
        // it is ignored.
        if (typeColumn != null) {
            builder.withValue(typeColumn, type);
        }
        ops.add(builder.build());
    }
}
