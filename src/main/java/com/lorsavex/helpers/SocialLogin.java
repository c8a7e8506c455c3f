/*
 * Signs a user in through Facebook or LinkedIn, copies the returned profile into the shared
 * Dataholder model, then passes email, social ID, platform and name to DataCenter.socialLoginUser
 * along with the caller's WebRequestInterface. The constructor initializes the Facebook SDK and
 * creates the CallbackManager. Both login flows open another screen, and that screen's result
 * reaches the SDKs only when the hosting activity forwards onActivityResult to OnActivityResult.
 * Each flow runs asynchronously in three steps: the login result, then a profile request, then the
 * server call. Failures and cancellations are only logged, so the delegate is never called in
 * those cases.
 */
package com.lorsavex.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.activities.BaseActivity;
import com.lorsavex.constants.AppConstants;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLogin {
    /**
     * Created once per instance in initFacebook. OnActivityResult hands activity results to it,
     * which is what makes the FacebookCallback registered in LoginWithFacebook fire.
     */
    public CallbackManager callbackmanager;
    public BaseActivity activity;
    public Context context;

    /**
     * Setup runs here because LoginWithFacebook and OnActivityResult both dereference
     * callbackmanager.
     */
    public SocialLogin(BaseActivity theActivity, Context theContext) {
        activity = theActivity;
        context = theContext;
        socialInit();
    }

    private void socialInit() {
        initFacebook();
    }


    private void initFacebook() {
        // The SDK must be initialized before LoginManager or CallbackManager are used.
        FacebookSdk.sdkInitialize(activity);
        callbackmanager = CallbackManager.Factory.create();
    }

    public void LoginWithFacebook(final WebRequestInterface delegate) {
        // Opens the Facebook login screen with these read permissions. The outcome arrives later
        // through OnActivityResult, so a callback registered right after this call still receives
        // it.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_photos", "user_posts", "email", "user_birthday"));
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Limits the Graph "me" request to the fields read in onCompleted.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,email,picture,first_name,last_name");
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                // On a Graph error nothing is stored and the delegate is never
                                // called.
                                if (response.getError() == null) {
                                    try {
                                        // getString throws JSONException when a field is absent,
                                        // for example an account that returns no email. That skips
                                        // socialLoginUser, and any fields already set stay in the
                                        // shared model.
                                        Dataholder.getInstance().model.setSocialPlatform(AppConstants.facebook);
                                        Dataholder.getInstance().model.setEmailAddress(jsonObject.getString("email"));
                                        Dataholder.getInstance().model.setSocialID(jsonObject.getString("id"));
                                        Dataholder.getInstance().model.setUserName(jsonObject.getString("name"));
                                        Dataholder.getInstance().model.setFirstName(jsonObject.getString("first_name"));
                                        Dataholder.getInstance().model.setLastName(jsonObject.getString("last_name"));
                                        Dataholder.getInstance().model.setPublicProfilUrl("");
                                        jsonObject.getJSONObject("picture").getJSONObject("data");
                                        // The picture URL is built from the social ID rather than
                                        // from the returned picture data, and asks for an image
                                        // 500 pixels high.
                                        Dataholder.getInstance().model.setImageUrl("https://graph.facebook.com/v2.9/" + Dataholder.getInstance().model.getSocialID() + "/picture?height=500");
                                        // Sends the stored profile plus the device token and the
                                        // literal "android" to DataCenter, passing the delegate
                                        // through unchanged.
                                        DataCenter.getInstance().socialLoginUser(activity, Dataholder.getInstance().model.getEmailAddress(), AppConstants.deviceToken, "android", Dataholder.getInstance().model.getSocialID(), AppConstants.facebook, Dataholder.getInstance().model.getUserName(), delegate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                request.setParameters(params);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancellation only logs; nothing is stored and the delegate is not called.
                Log.d("Cancel FB", "On cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Error FB", error.toString());
            }
        });
    }


    public void LoginWithLinkedin(final WebRequestInterface delegate) {
        // Starts a LinkedIn session with the basic-profile and email scopes from buildScope. The
        // authorization result also returns through OnActivityResult.
        LISessionManager.getInstance(context).init(activity, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                APIHelper apiHelper = APIHelper.getInstance(context);
                // The field list in this URL matches the keys read in onApiSuccess.
                final String topCardUrl = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,email-address,picture-url,formatted-name,public-profile-url)";
                apiHelper.getRequest(context, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        JSONObject responseObject = result.getResponseDataAsJson();
                        // A response without a JSON body ends the flow silently.
                        if (responseObject == null)
                            return;
                        try {

                            // Fills the model the same way as the Facebook path, but sets a public
                            // profile URL and no image URL. Any missing key throws, and
                            // socialLoginUser is then skipped.
                            Dataholder.getInstance().model.setSocialPlatform(AppConstants.linkedin);
                            Dataholder.getInstance().model.setEmailAddress(responseObject.getString("emailAddress"));
                            Dataholder.getInstance().model.setSocialID(responseObject.getString("id"));
                            Dataholder.getInstance().model.setUserName(responseObject.getString("formattedName"));
                            Dataholder.getInstance().model.setPublicProfilUrl(responseObject.getString("publicProfileUrl"));
                            Dataholder.getInstance().model.setFirstName(responseObject.getString("firstName"));
                            Dataholder.getInstance().model.setLastName(responseObject.getString("lastName"));
                            DataCenter.getInstance().socialLoginUser(activity, Dataholder.getInstance().model.getEmailAddress(), AppConstants.deviceToken, "android", Dataholder.getInstance().model.getSocialID(), AppConstants.linkedin, Dataholder.getInstance().model.getUserName(), delegate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {
                        // API failures are only logged, and the delegate gets no call.
                        Log.d("ErrorApi", "liApiError");
                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
                // Authorization failures are only logged.
                Log.d("ErrorAuth", error.toString());
            }
        }, true);
    }


    // Build the list of member permissions our LinkedIn session requires
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data) {


        // Both SDKs receive every result. The hosting activity must call this from its own
        // onActivityResult, or neither login flow completes.
        callbackmanager.onActivityResult(requestCode, resultCode, data);
        LISessionManager.getInstance(context).onActivityResult(activity, requestCode, resultCode, data);

    }
}
