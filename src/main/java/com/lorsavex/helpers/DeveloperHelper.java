package com.lorsavex.helpers;

import android.app.Activity;
import android.provider.Settings;

public class DeveloperHelper {

    /**
     * The device's Android id.
     */
    public static String getDeviceUuId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
