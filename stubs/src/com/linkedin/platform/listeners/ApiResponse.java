// Stand-in for the LinkedIn Mobile SDK's com.linkedin.platform.listeners.ApiResponse (SDK not served).
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {
    private final JSONObject data;

    public ApiResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject getResponseDataAsJson() {
        return data;
    }
}
