// Stand-in for firebase-iid's com.google.firebase.iid.InstanceIdResult (only AndroidX builds are served).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
