package com.lorsavex.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. Storage is requested with request code 123, whose grant MainActivity's
 * onRequestPermissionsResult answers by going on with the start-up (login); the other groups use
 * 124, which nothing answers: the user taps the entry again once it is granted.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 123;

    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] CONTACT = {Manifest.permission.READ_CONTACTS};
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static boolean isAuthorized(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be an Activity.
     */
    public static void requestForPermission(Context context, String[] permissions) {
        ActivityCompat.requestPermissions((Activity) context, permissions, permissions == STORAGE ? REQUEST_CODE : REQUEST_CODE + 1);
    }
}
