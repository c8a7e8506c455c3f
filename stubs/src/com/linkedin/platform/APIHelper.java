// Stand-in for the LinkedIn Mobile SDK's com.linkedin.platform.APIHelper (SDK not served).
// Answers profile requests from the fields the signed-in member's sign-in result brought back.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONObject;

public class APIHelper {
    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, String url, ApiListener listener) {
        JSONObject member = LISessionManager.getInstance(context).getMember();
        if (member == null) {
            listener.onApiError(new LIApiError("no signed-in member"));
        } else {
            listener.onApiSuccess(new ApiResponse(member));
        }
    }
}
