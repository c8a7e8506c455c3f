// Stand-in for the LinkedIn Mobile SDK's com.linkedin.platform.LISessionManager (SDK not served).
// Sign-in is an activity for result; the result Intent's extras carry the member's profile fields.
package com.linkedin.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

public class LISessionManager {
    public static final String ACTION_AUTHORIZE = "com.linkedin.android.AUTHORIZE";
    public static final String EXTRA_SCOPE = "scope";
    public static final int REQUEST_CODE = 3672;
    static final String[] MEMBER_FIELDS = {"id", "emailAddress", "formattedName", "firstName", "lastName", "publicProfileUrl"};

    private static LISessionManager instance;
    private AuthListener authListener;
    private JSONObject member;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * showGoToAppStoreDialog is ignored: a missing handler only gives onAuthError, where the SDK
     * can offer a store dialog.
     */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        authListener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE).putExtra(EXTRA_SCOPE, scope.toString());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onAuthError(new LIAuthError("LinkedIn app not installed"));
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || authListener == null) {
            return;
        }
        AuthListener listener = authListener;
        authListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onAuthError(new LIAuthError("user cancelled"));
            return;
        }
        JSONObject fields = new JSONObject();
        try {
            for (String name : MEMBER_FIELDS) {
                if (data.hasExtra(name)) {
                    fields.put(name, data.getStringExtra(name));
                }
            }
        } catch (JSONException e) {
            listener.onAuthError(new LIAuthError(e.getMessage()));
            return;
        }
        // Keeps the result's profile fields in memory, not an access token as the SDK does;
        // APIHelper answers from them offline.
        member = fields;
        listener.onAuthSuccess();
    }

    JSONObject getMember() {
        return member;
    }
}
