// Stand-in for firebase-messaging's com.google.firebase.messaging.RemoteMessage (only AndroidX builds are served).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        data = new HashMap<>();
        // Keeps every extra; Firebase's getData drops reserved keys.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                data.put(key, value.toString());
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
