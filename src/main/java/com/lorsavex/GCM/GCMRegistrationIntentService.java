/*
 * Runs on the IntentService worker thread, so the blocking token request is allowed here. The
 * token for the app's sender id goes into the static AppConstants.deviceToken and is then
 * broadcast locally. On success the broadcast is REGISTRATION_SUCCESS with the token under the
 * "token" extra. Any exception is logged and turns into REGISTRATION_ERROR, which carries no
 * extras.
 */
package com.lorsavex.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;

/**
 * Fetches the push token, keeps it in AppConstants.deviceToken and tells MainActivity's local
 * receiver whether registration succeeded.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;
        try {
            String token = InstanceID.getInstance(getApplicationContext())
                    .getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            // BaseActivity copies this static into its token field on each resume, so only screens
            // resumed after this line see the new value.
            AppConstants.deviceToken = token;
            registrationComplete = new Intent(AppConstants.REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.w("GCMRegIntentService", "Registration error", e);
            registrationComplete = new Intent(AppConstants.REGISTRATION_ERROR);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
