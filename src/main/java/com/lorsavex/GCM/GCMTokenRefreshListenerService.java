/*
 * Responds to instance ID token refresh callbacks by starting GCMRegistrationIntentService with an
 * empty intent, leaving all token work to that service.
 */
package com.lorsavex.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Register again to obtain a new token
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
