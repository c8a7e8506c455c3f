package com.lorsavex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named private SharedPreferences file.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context, String prefsFileName) {
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    protected void putStringPreference(Context context, String prefsFileName, String key, String value) {
        prefs(context, prefsFileName).edit().putString(key, value).apply();
    }

    protected String getStringPreference(Context context, String prefsFileName, String key) {
        return prefs(context, prefsFileName).getString(key, null);
    }

    protected void putBooleanPreference(Context context, String prefsFileName, String key, boolean value) {
        prefs(context, prefsFileName).edit().putBoolean(key, value).apply();
    }

    protected boolean getBooleanPreference(Context context, String prefsFileName, String key) {
        return prefs(context, prefsFileName).getBoolean(key, false);
    }

    protected void putIntegerPreference(Context context, String prefsFileName, String key, int value) {
        prefs(context, prefsFileName).edit().putInt(key, value).apply();
    }

    protected int getIntegerPreference(Context context, String prefsFileName, String key) {
        return prefs(context, prefsFileName).getInt(key, 0);
    }

    protected void removePreference(Context context, String prefsFileName, String key) {
        prefs(context, prefsFileName).edit().remove(key).apply();
    }
}
