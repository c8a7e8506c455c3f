/*
 * Wraps Android logging so debug and error messages are written only when AppConstants.DEBUG is
 * set.
 */
package com.lorsavex.helpers;

import android.util.Log;

import com.lorsavex.constants.AppConstants;

public class Applog {

    public static void Debug(String tag, String msg) {
        // Null or empty messages are dropped before the debug flag is checked.
        if (Utils.isEmptyOrNull(msg)) {
            return;
        }
        if (AppConstants.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void Error(String tag, String msg) {
        if (Utils.isEmptyOrNull(msg)) {
            return;
        }
        if (AppConstants.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
