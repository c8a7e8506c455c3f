/*
 * On each token refresh, reads the current Firebase Instance ID token, stores it in
 * AppConstants.deviceToken and reports the outcome through a local broadcast. A successful fetch
 * sends REGISTRATION_SUCCESS with the token under the "token" extra; if the fetch throws,
 * REGISTRATION_ERROR is sent with no extras.
 */
package com.lorsavex.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorsavex.constants.AppConstants;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    @Override
    public void onTokenRefresh() {
        Intent registrationComplete;
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.w("FCMRegisIntentService", "token :" + token);
            AppConstants.deviceToken = token;
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.w("FCMRegisIntentService", "Registration error");
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }
        // This runs on both paths, because registrationComplete is assigned either in the try or
        // in the catch.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
