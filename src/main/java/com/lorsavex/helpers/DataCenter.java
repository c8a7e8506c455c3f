/*
 * Wraps each call of the app's Retrofit web service in a method that reads the session token from
 * DataHolder, enqueues the call asynchronously and passes the parsed body to a WebRequestInterface
 * delegate. Most methods hand the body straight to responseFromServer. The contact, chat, country
 * and message methods instead store the body in DataHolder fields and then signal the delegate
 * with an empty response or reloadView, so screens read the data from DataHolder. Some calls
 * depend on others having finished: getCallingCode needs the country list from getCountries, and
 * getchatGroup appends to the list getchatPerson stored. Network failures never reach a delegate;
 * at most they are printed or logged.
 */
package com.lorsavex.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorsavex.activities.BaseActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignUpIndividualActivity;
import com.lorsavex.activities.SignupOptionActivity;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.Countries;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.LocalContacts;
import com.lorsavex.entities.User;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.Pojo.AllMessage;
import com.lorsavex.retrofit.Pojo.ChatPerson;
import com.lorsavex.retrofit.Pojo.ContactsResult;
import com.lorsavex.retrofit.Pojo.Message;
import com.lorsavex.retrofit.Pojo.UserDetail;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.retrofit.response.LoginResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no data of its own; every stored result lives in DataHolder, so the single instance only
 * groups the requests.
 */
public class DataCenter
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static DataCenter ourInstance = new DataCenter();

    /**
     * Returns the one shared instance through which all requests are sent.
     */
    public static DataCenter getInstance()
    {
        return ourInstance;
    }

    /**
     * Private so the eagerly built instance stays the only one.
     */
    private DataCenter() {
    }

    /**
     * Sends a plain login with the values exactly as given. The delegate gets response.body(),
     * which Retrofit leaves null for a non-2xx HTTP status, so callers must handle a null
     * LoginResponse.
     */
    public void loginUser(String userName, String password,String deviceId,String deviceType,String isSocial, final WebRequestInterface delegate) {

        Call<LoginResponse> request = WebServiceFactory.getInstance().doLogin(userName, password,deviceId,deviceType,isSocial);
        request.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // With a null delegate the request is still sent and its reply is dropped; every
                // method below that checks the delegate behaves the same way.
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            // A network failure only prints the stack trace; the delegate is never called, so a
            // waiting screen gets no reply.
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();

            }
            });

    }
    /* Social Login User
      */
    public void socialLoginUser(final BaseActivity activity, String email, String deviceId, String deviceType, String socialId, String socialPlatform, String socialName, final WebRequestInterface delegate) {

        // Uses the shared AppConstants.isSocial flag rather than a parameter. When the account is
        // unknown, the activity's changeActivity moves the user to SignupOptionActivity instead of
        // calling the delegate.
        Call<LoginResponse> request = WebServiceFactory.getInstance().doSocialLogin(email, deviceId, deviceType,AppConstants.isSocial,socialId,socialPlatform,socialName);
        request.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // The redirect can only happen when a delegate is supplied; with a null delegate
                // even the unknown-account case is ignored.
                if (delegate != null)
                {
                    if (response.body() != null)
                    {
                        // The message is matched case-sensitively for "Social" while the status is
                        // compared ignoring case, and both getters are dereferenced directly, so
                        // neither may be null here. Example: status "failure" with a message
                        // containing "Social" redirects; a "Failure" status whose message lacks
                        // "Social" goes to the delegate.
                        if (response.body().getMessage().contains("Social") && response.body().getStatus().equalsIgnoreCase("Failure"))
                        {
                            activity.changeActivity(SignupOptionActivity.class,false);
                        }else
                            delegate.responseFromServer(response.body());

                    }else
                    {
                        // A null body, which Retrofit gives for any non-2xx status, is treated the
                        // same as an unregistered social account.
                        activity.changeActivity(SignupOptionActivity.class,false);
                    }

                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // A network failure only writes a debug log line; no redirect happens and the
                // delegate is not called.
                Log.d("asdasd","asdasd");

            }
            });
    }
    /*
   Social login from the main screen; sends the user to individual signup when the social account is not registered
    */
    public void socialLoginUserMain(final MainActivity activity, String email, String deviceId, String deviceType, String socialId, String socialPlatform, String socialName, final WebRequestInterface delegate) {

        // Same request and same redirect rule as socialLoginUser; only the caller type and the
        // target screen differ, so a change to the matching rule has to be made in both methods.
        Call<LoginResponse> request = WebServiceFactory.getInstance().doSocialLogin(email, deviceId, deviceType,AppConstants.isSocial,socialId,socialPlatform,socialName);
        request.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (delegate != null)
                {
                    if (response.body() != null)
                    {
                        // Redirects on a Failure status (case ignored) together with a message
                        // containing "Social" (case kept); both getters must return non-null.
                        if (response.body().getMessage().contains("Social") && response.body().getStatus().equalsIgnoreCase("Failure"))
                        {
                            activity.changeActivity(SignUpIndividualActivity.class,false);
                        }else
                            delegate.responseFromServer(response.body());

                    }else
                    {
                        // A null body also leads to individual signup rather than the delegate.
                        activity.changeActivity(SignUpIndividualActivity.class,false);
                    }

                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Log.d("asdasd","asdasd");

            }
            });
    }

    public void addContact(String friendId, final WebRequestInterface delegate) {

        // Needs a token already stored in DataHolder. On failure nothing happens at all, not even
        // a log line.
        Call<WebResponse> request = WebServiceFactory.getInstance().addcontact(DataHolder.getInstance().getToken(), friendId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                // The delegate receives the generic WebResponse, or null for a non-2xx status.
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });

    }
   /**
    * Uploads a social-account registration as multipart form data, with each text field sent as
    * its own text/plain part. The photo part is added only when file is non-null.
    */
   public void socialRegister(User user, String userType, File file, String socialPlatform,String socialId,String isSocial,String socialName,final WebRequestInterface delegate)
    {
        // User name, email, password, userType and the four social arguments have no empty-string
        // fallback and go to RequestBody.create as they are, so they must be non-null.
        RequestBody userNameRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getUser_name());
        RequestBody emailRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getEmail());
        // Optional fields fall back to an empty string, so a missing value is still sent as an
        // empty part.
        RequestBody mobileNumberRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getMobile_number()==null?"" :user.getMobile_number());
        RequestBody officeNumberRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getOffice_number()==null?"" :user.getOffice_number());
        RequestBody linkedInUrlRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getLinkedin_url()==null?"" :user.getLinkedin_url());
        RequestBody f_nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getF_name()==null?"" :user.getF_name());
        RequestBody l_nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getL_name()==null?"" :user.getL_name());
        RequestBody m_nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getM_name()==null?"" :user.getM_name());
        RequestBody userTypeRequestBody = RequestBody.create(MediaType.parse("text/plain"), userType);
        RequestBody passwordRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getPassword());
        RequestBody socialPlatformRequestBody = RequestBody.create(MediaType.parse("text/plain"), socialPlatform);
        RequestBody socialIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), socialId);
        RequestBody isSocialRequestBody = RequestBody.create(MediaType.parse("text/plain"), isSocial);
        RequestBody socialNameRequestBody = RequestBody.create(MediaType.parse("text/plain"), socialName);
        RequestBody ccMobileRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getcc_mobile() == null ? "" : user.getcc_mobile());
        RequestBody cc_officeRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getcc_office() == null ? "" : user.getcc_office());
        RequestBody contact_personalRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getContact_personal() == null ? "" : user.getContact_personal());
        RequestBody companysloganRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getCompany_slogan() == null ? "" : user.getCompany_slogan());
        RequestBody industryRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getIndustry()==null?"" :user.getIndustry());
        // The same fallback written the other way round: the company is sent if set, otherwise an
        // empty string.
        RequestBody companyRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getCompany() != null ? user.getCompany() : "");
        // Stays null when there is no file, and socialSignupImage then receives null for the photo
        // part.
        MultipartBody.Part fileToUpload = null;
        if (file != null) {
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
             // The server sees the form field "photo_url" and the file's own name; the part's
             // media type is multipart/form-data, not an image type.
             fileToUpload = MultipartBody.Part.createFormData("photo_url", file.getName(), fileRequestBody);
        }
        // Every part is a RequestBody, so a swapped argument would still compile; the order must
        // match the parameter list of socialSignupImage exactly. The token is read from DataHolder
        // at call time.
        Call<WebResponse> request = WebServiceFactory.getInstance().socialSignupImage( DataHolder.getInstance().getToken(),userTypeRequestBody, userNameRequestBody, emailRequestBody,
                mobileNumberRequestBody, linkedInUrlRequestBody, fileToUpload, contact_personalRequestBody, companysloganRequestBody,industryRequestBody, companyRequestBody,
                officeNumberRequestBody,cc_officeRequestBody, f_nameRequestBody, m_nameRequestBody, l_nameRequestBody, userTypeRequestBody, passwordRequestBody,passwordRequestBody,ccMobileRequestBody,socialPlatformRequestBody,socialIdRequestBody,socialNameRequestBody,isSocialRequestBody);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                // Only the body reaches the delegate; the HTTP status is not passed on.
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                // Failures are printed only.
                t.printStackTrace();
            }
        });
    }

    /*
    Mark:-signupuser
    Mark:-Type signup style service
     */
    public void registerUser(User user,String deviceToken,String user_type,final WebRequestInterface delegate) {
        // Starts as null and is set by one of the two branches, so user_type must be exactly
        // "individual" or "corporate"; any other value leaves request null and the enqueue below
        // throws a NullPointerException.
        Call<WebResponse> request = null;
        // Individual signup sends the mobile number, its calling code and the three name parts,
        // with empty strings in the office, company, contact, slogan and industry slots. The
        // corporate branch does the reverse: office number, company, contact person, slogan,
        // industry and office calling code, with the mobile and name slots empty. Both end with
        // the device token and the fixed platform "android".
        if ("individual".equals(user_type))
            request = WebServiceFactory.getInstance().doSignup(
                    user.getUser_name(),
                    user.getEmail(),
                    user.getPassword(),
                    user.getMobile_number(),
                    "",
                    "",
                    user.getF_name(),
                    user.getM_name(),
                    user.getL_name(),
                    "",
                    "",
                    "",
                    user_type,
                    user.getcc_mobile(),
                    "","",deviceToken,"android");
        else if ("corporate".equals(user_type))
            request = WebServiceFactory.getInstance().doSignup(
                    user.getUser_name(),
                    user.getEmail(),
                    user.getPassword(),
                    "",
                    user.getOffice_number(),
                    user.getCompany(),
                    "",
                    "",
                    "",
                    user.getContact_personal(),
                    user.getCompany_slogan(),
                    user.getIndustry(),
                    user_type,
                    "",
                    "",user.getcc_office(),deviceToken,"android");

        // Both branches share this callback; a non-2xx status gives the delegate a null body, and
        // a network failure gives it nothing.
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });

    }
    /**
     * Corporate-only counterpart of registerUser that adds the social platform, id, flag, name and
     * LinkedIn URL after the device token and platform. user_type must be "corporate", or the null
     * request below throws when enqueued.
     */
    public void registerCorporateSocialUser(User user, String socialPlatform,String socialId,String isSocial,String socialName,String linkedinUrl, String deviceToken, String user_type, final WebRequestInterface delegate) {
        Call<WebResponse> request = null;
        if ("corporate".equals(user_type))
            request = WebServiceFactory.getInstance().doCorporateSignup(
                    user.getUser_name(),
                    user.getEmail(),
                    user.getPassword(),
                    "",
                    user.getOffice_number(),
                    user.getCompany(),
                    "",
                    "",
                    "",
                    user.getContact_personal(),
                    user.getCompany_slogan(),
                    user.getIndustry(),
                    user_type,
                    "","",user.getcc_office(),deviceToken,"android",socialPlatform,socialId,isSocial,socialName,linkedinUrl);


        // Delivery works as in registerUser: the body goes to the delegate and failures are
        // dropped silently.
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });

    }



    /*
        Profile update: the fields sent depend on the display type (individual or corporate).
     */

    public void updateProfile(User user, String oldPassword, String newPassword, File logo_url, File photo_url, String display_type, final WebRequestInterface delegate) {
        //create API request

        RequestBody nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getUser_name());
        // Name and email have no empty-string fallback, so both must be set on the user; the
        // optional text fields below become empty parts when null.
        RequestBody emailRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getEmail());
        RequestBody homeaddressRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getHome_address() == null ? "" : user.getHome_address());
        RequestBody _officeaddressrequest = RequestBody.create(MediaType.parse("text/plain"), user.getOffice_address() == null ? "" : user.getOffice_address());
        RequestBody _mobilenumbr = RequestBody.create(MediaType.parse("text/plain"), user.getMobile_number() == null ? "" : user.getMobile_number());
        RequestBody _homenumberr = RequestBody.create(MediaType.parse("text/plain"), user.getHome_number() == null ? "" : user.getHome_number());
        RequestBody _officenumberr = RequestBody.create(MediaType.parse("text/plain"), user.getOffice_number() == null ? "" : user.getOffice_number());
        RequestBody _designatiionr = RequestBody.create(MediaType.parse("text/plain"), user.getDesignation() == null ? "" : user.getDesignation());
        RequestBody _companyr = RequestBody.create(MediaType.parse("text/plain"), user.getCompany() == null ? "" : user.getCompany());
        RequestBody _facebookurlr = RequestBody.create(MediaType.parse("text/plain"), user.getFacebook_url() == null ? "" : user.getFacebook_url());
        RequestBody _twitterurlr = RequestBody.create(MediaType.parse("text/plain"), user.getTwitter_url() == null ? "" : user.getTwitter_url());
        RequestBody _linkedinurlr = RequestBody.create(MediaType.parse("text/plain"), user.getLinkedin_url() == null ? "" : user.getLinkedin_url());
        RequestBody _skypeurlr = RequestBody.create(MediaType.parse("text/plain"), user.getSkype_url() == null ? "" : user.getSkype_url());
        // Modified-by is also used without a fallback and must be non-null.
        RequestBody _modifiedbyr = RequestBody.create(MediaType.parse("text/plain"), user.getModified_by());
        RequestBody _latitude = RequestBody.create(MediaType.parse("text/plain"), user.getLatitude() == null ? "" : user.getLatitude());
        RequestBody _longitude = RequestBody.create(MediaType.parse("text/plain"), user.getLongitude() == null ? "" : user.getLongitude());
        RequestBody f_nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getF_name() == null ? "" : user.getF_name());
        RequestBody l_nameRequesbody = RequestBody.create(MediaType.parse("text/plain"), user.getL_name() == null ? "" : user.getL_name());
        RequestBody m_nameRequesbody = RequestBody.create(MediaType.parse("text/plain"), user.getM_name() == null ? "" : user.getM_name());
        RequestBody websiteRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getWebsite() == null ? "" : user.getWebsite());
        RequestBody occpuationRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getOccupation() == null ? "" : user.getOccupation());
        RequestBody companysloganRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getCompany_slogan() == null ? "" : user.getCompany_slogan());
        // The old and new passwords and the display type are sent exactly as given and must be
        // non-null.
        RequestBody newPasswordRequestBody = RequestBody.create(MediaType.parse("text/plain"), newPassword);
        RequestBody oldPasswordRequestBody = RequestBody.create(MediaType.parse("text/plain"), oldPassword);
        RequestBody displayTypeRequestBody = RequestBody.create(MediaType.parse("text/plain"), display_type);
        RequestBody ccMobileRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getcc_mobile() == null ? "" : user.getcc_mobile());
        RequestBody ccHomeRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getcc_home() == null ? "" : user.getcc_home());
        // All three calling codes are built here, but only the individual path sends the mobile
        // and home ones.
        RequestBody ccOfficeRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getcc_office() == null ? "" : user.getcc_office());

        // Left null unless display_type is "individual" or "corporate"; any other value makes the
        // enqueue below throw.
        Call<EntityResponse<User>> request = null;
        MultipartBody.Part fileToUploadLogo = null;
        // The logo is sent under the form field "company_logo"; it stays null when no logo file is
        // given.
        if (logo_url != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), logo_url);
            fileToUploadLogo = MultipartBody.Part.createFormData("company_logo", logo_url.getName(), requestFile);
        }
        MultipartBody.Part fileToUploadPhoto = null;
        // The profile photo is sent under "photo_url"; it likewise stays null without a file, so
        // either image can be updated alone.
        if (photo_url != null) {
            RequestBody requestFileProfile = RequestBody.create(MediaType.parse("multipart/form-data"), photo_url);
            fileToUploadPhoto = MultipartBody.Part.createFormData("photo_url", photo_url.getName(),
                    requestFileProfile);
        }
        // The individual update sends addresses, phone numbers, designation, names, website and
        // occupation, with null in the contact person and industry slots. Argument order must
        // match profileUpdate exactly, because the parameters share one type.
        if ("individual".equals(display_type))
            request = WebServiceFactory.getInstance().profileUpdate(
                    DataHolder.getInstance().getToken(),
                    nameRequestBody,
                    emailRequestBody,
                    homeaddressRequestBody,
                    _officeaddressrequest,
                    _mobilenumbr,
                    _homenumberr,
                    _officenumberr,
                    _designatiionr,
                    _companyr,
                    _facebookurlr,
                    _twitterurlr,
                    _linkedinurlr,
                    _skypeurlr,
                    fileToUploadLogo,
                    fileToUploadPhoto,
                    _latitude,
                    _longitude,
                    f_nameRequestBody,
                    m_nameRequesbody,
                    l_nameRequesbody, websiteRequestBody,
                    occpuationRequestBody,
                    null,
                    null,
                    displayTypeRequestBody,
                    oldPasswordRequestBody,
                    newPasswordRequestBody,
                    ccMobileRequestBody, ccHomeRequestBody, ccOfficeRequestBody, companysloganRequestBody);
        else if ("corporate".equals(display_type)) {
            // Built only on the corporate path and without a null fallback, so a corporate user
            // must have industry and contact person set.
            RequestBody industryRequestBody = RequestBody.create(MediaType.parse("text/plain"), user.getIndustry());
            RequestBody _contactpersonal = RequestBody.create(MediaType.parse("text/plain"), user.getContact_personal());

            // The corporate update passes null for home address, mobile, home number, designation,
            // the three name parts and occupation, and sends only the office calling code. Both
            // file parts are still passed, so one request can carry a logo and a photo.
            request = WebServiceFactory.getInstance().profileUpdate(
                    DataHolder.getInstance().getToken(),
                    nameRequestBody,
                    emailRequestBody,
                    null,
                    _officeaddressrequest,
                    null,
                    null,
                    _officenumberr,
                    null,
                    _companyr, _facebookurlr, _twitterurlr, _linkedinurlr, _skypeurlr, fileToUploadLogo, fileToUploadPhoto, _latitude, _longitude, null, null,
                    null, websiteRequestBody, null, _contactpersonal, industryRequestBody, displayTypeRequestBody, oldPasswordRequestBody, newPasswordRequestBody,
                    null, null, ccOfficeRequestBody, companysloganRequestBody);
        }
        //Execute the request
        request.enqueue(new Callback<EntityResponse<User>>() {
            @Override
            public void onResponse(Call<EntityResponse<User>> call, Response<EntityResponse<User>> response) {
                // The delegate receives the updated User wrapped in EntityResponse, or null for a
                // non-2xx status.
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityResponse<User>> call, Throwable t) {

            }
            });
    }

    /**
     * Forgot Password
     */
    public void forgotPassword(String email, final WebRequestInterface delegate) {

        // Sends no token, so it can be used before login.
        Call<WebResponse> request = WebServiceFactory.getInstance().forgotPassword(email);

        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                // The reply, or null for a non-2xx status, is handed on unchanged.
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });

    }

    /**
     * Add Contact Using icard_code
     */
    public void addContactUsingCode(String code, final WebRequestInterface delegate) {

        // Only the code's path is used, on the web service's own host, so the token goes to no other host.
        HttpUrl service = WebServiceFactory.getInstance().addcontactUsingCode("icard", DataHolder.getInstance().getToken()).request().url();
        // A code that parses as an absolute URL gives only its encoded path. That path replaces
        // the path of the service's own request URL, while scheme, host, port and query stay the
        // service's. Example: a code whose path is /card/42 yields the service URL with its path
        // set to /card/42. A code that does not parse is passed to getInstanceUsingBaseURL as the
        // raw string.
        HttpUrl url = HttpUrl.parse(code);
        // The call is built again against the resulting base URL, with the same "icard" argument
        // and token. The call on the line above only serves to read its URL and is never enqueued.
        Call<EntityResponse<User>> request = WebServiceFactory.getInstanceUsingBaseURL(url == null ? code : service.newBuilder().encodedPath(url.encodedPath()).build().toString()).addcontactUsingCode("icard", DataHolder.getInstance().getToken());

        request.enqueue(new Callback<EntityResponse<User>>() {
            @Override
            public void onResponse(Call<EntityResponse<User>> call, Response<EntityResponse<User>> response) {
                // The delegate gets the added user wrapped in EntityResponse; nothing is cached.
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityResponse<User>> call, Throwable t) {
                t.printStackTrace();
            }
            });
    }

    /**
     * Get Blocked Contacts
     */
    public void getBlockedContacts(String keyword, int size, int page, final WebRequestInterface delegate) {


        // Keyword, page size and page number go to the server for filtering and paging; the list
        // goes to the delegate uncached.
        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().getBlockContacts(DataHolder.getInstance().getToken(), keyword, size, page);
        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {

            }
            });

    }

    /**
     * Unblock User
     */
    public void unblockUser(String blockUserId, final WebRequestInterface delegate) {


        // The id is sent unchanged with the token; the delegate sees the generic reply.
        Call<WebResponse> request = WebServiceFactory.getInstance().unblockUser(DataHolder.getInstance().getToken(), blockUserId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });

    }

    /**
     * Get Contacts
     */
    public void getContacts(String keyword, int size, int page, final WebRequestInterface delegate) {


        // Takes the same paging arguments as getBlockedContacts.
        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().getContacts(DataHolder.getInstance().getToken(),
                keyword, size, page);
        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                // The friend list is cached in DataHolder.usersFriends only when a delegate exists
                // and the body is non-null. The cache is written before the delegate runs, so its
                // handler already sees the new list.
                if (delegate != null) {
                    if (response.body() != null)
                        DataHolder.getInstance().usersFriends = response.body().getResult();
                    delegate.responseFromServer(response.body());
                }
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {

            }
            });
    }
    /**
     * Refreshes DataHolder.usersFriends in the background with no one notified; a null body keeps
     * the previous cached list, and failures are ignored.
     */
    public void getContactsWithoutDelegate(String keyword, int size, int page) {


        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().getContacts(DataHolder.getInstance().getToken(),
                keyword, size, page);
        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                if (response.body() != null)
                    DataHolder.getInstance().usersFriends = response.body().getResult();

            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {

            }
            });
    }
    /**
     * Sends only the token to the recent-contacts endpoint and hands the list to the delegate;
     * failures are printed.
     */
    public void recentContacts(String keyword, int size, int page, final WebRequestInterface delegate) {


        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().recentContacts(DataHolder.getInstance().getToken());
        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                if (delegate != null) {
                    delegate.responseFromServer(response.body());
                }
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {
                t.printStackTrace();
            }
            });
    }
    /**
     * Block User
     */
    public void blockUser(String blockedIds, final WebRequestInterface delegate) {


        // The ids are passed as one string, so any list format is the caller's to build.
        Call<WebResponse> request = WebServiceFactory.getInstance().blockUser(DataHolder.getInstance().getToken(),
                blockedIds);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Remove Contacts
     */
    public void removeContact(String removedIds, final WebRequestInterface delegate) {


        // Removal works like blockUser: the ids string is sent unchanged.
        Call<WebResponse> request = WebServiceFactory.getInstance().removeContact(DataHolder.getInstance().getToken(), removedIds);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Get Friend Requests
     */
    public void getFriendRequests(final WebRequestInterface delegate) {


        // A token-only request; the pending requests go to the delegate uncached.
        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().getFriendRequests(DataHolder.getInstance().getToken());

        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {

            }
            });

    }

    /**
     * Accept Request
     */
    public void acceptRequest(String acceptId, final WebRequestInterface delegate) {

        // Accepts one request by the given id; the delegate gets the generic reply.
        Call<WebResponse> request = WebServiceFactory.getInstance().acceptRequest(DataHolder.getInstance().getToken(), acceptId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Reject Requests
     */
    public void rejectRequest(String rejectId, final WebRequestInterface delegate) {

        // Mirrors acceptRequest with the reject endpoint.
        Call<WebResponse> request = WebServiceFactory.getInstance().rejectRequest(DataHolder.getInstance().getToken(), rejectId);

        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Add Group
     */

    public void addGroup(String users, String groupName, final WebRequestInterface delegate) {


        // Creates a group from a users string and a name; the delegate gets the created
        // GroupMember wrapped in EntityResponse.
        Call<EntityResponse<GroupMember>> request = WebServiceFactory.getInstance().addGroup(DataHolder.getInstance().getToken(), users, groupName);

        request.enqueue(new Callback<EntityResponse<GroupMember>>() {
            @Override
            public void onResponse(Call<EntityResponse<GroupMember>> call, Response<EntityResponse<GroupMember>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityResponse<GroupMember>> call, Throwable t) {

            }
            });
    }

    /**
     * Get Group Users
     */
    public void getGroupUsers(final WebRequestInterface delegate) {


        // A token-only request for the members list.
        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().getGroupUsers(DataHolder.getInstance().getToken());

        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {

            }
            });

    }

    /**
     * Remove Group User
     */
    public void removeGroupUser(String userGroupId, String userId, final WebRequestInterface delegate) {


        // Both the group id and the user id are needed to remove a member.
        Call<WebResponse> request = WebServiceFactory.getInstance().removeGroupUser(DataHolder.getInstance().getToken(), userGroupId, userId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Get Groups
     */
    public void getGroups(int size, int page, final WebRequestInterface delegate) {


        // Pages through groups by size and page; results are not cached.
        Call<EntityArrayResponse<GroupMember>> request = WebServiceFactory.getInstance().getGroups(DataHolder.getInstance().getToken(), size, page);
        request.enqueue(new Callback<EntityArrayResponse<GroupMember>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<GroupMember>> call, Response<EntityArrayResponse<GroupMember>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<GroupMember>> call, Throwable t) {

            }
            });

    }

    /**
     * Remove Group
     */

    public void removeGroup(String removeId, final WebRequestInterface delegate) {


        // Deletes the group with the given id.
        Call<WebResponse> request = WebServiceFactory.getInstance().removeGroup(DataHolder.getInstance().getToken(), removeId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /*
        User search
     */
    public void userSearch(String keyword,int size,int page,String flag ,final WebRequestInterface delegate)
    {
        // The flag is passed through after the paging values; results are not cached.
        Call<EntityArrayResponse<User>> request = WebServiceFactory.getInstance().userSearch(DataHolder.getInstance().getToken(), keyword,size, page, flag);
        request.enqueue(new Callback<EntityArrayResponse<User>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<User>> call, Response<EntityArrayResponse<User>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<User>> call, Throwable t) {

            }
            });
    }

    /**
     * Undo Request
     */
    public void undoRequest(String friendId, final WebRequestInterface delegate)
    {


        // Withdraws a request sent to the given friend id.
        Call<WebResponse> request = WebServiceFactory.getInstance().undoRequest(DataHolder.getInstance().getToken(), friendId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     *Send Request
     */
    public void sendRequest(String friendId, final WebRequestInterface delegate)
    {


        // Sends a new request to the given friend id.
        Call<WebResponse> request = WebServiceFactory.getInstance().sendRequest(DataHolder.getInstance().getToken(), friendId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Add users to group
     */

    public void addUsersToGroup(String groupId, String selectedUserIds, final WebRequestInterface delegate)
    {

        // The service takes the selected ids before the group id, the reverse of this method's
        // parameter order.
        Call<EntityResponse<GroupMember>> request = WebServiceFactory.getInstance().addUsersToGroup(DataHolder.getInstance().getToken(), selectedUserIds, groupId);
        request.enqueue(new Callback<EntityResponse<GroupMember>>() {
            @Override
            public void onResponse(Call<EntityResponse<GroupMember>> call, Response<EntityResponse<GroupMember>> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<EntityResponse<GroupMember>> call, Throwable t) {

            }
            });
    }

    /**
     * Set LastSeen Status of User
     */
    public void lastSeen(String status, String showLastSeen, final WebRequestInterface delegate)
    {

        // Sends the status and the show-last-seen setting as given.
        Call<WebResponse> request = WebServiceFactory.getInstance().lastSeen(DataHolder.getInstance().getToken(), status, showLastSeen);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Call Logout
     */
    public void logoutUser(String deviceId, final WebRequestInterface delegate)
    {
        // A null device id is sent as an empty string, so the request can still be built.
        Call<WebResponse> request = WebServiceFactory.getInstance().logoutUser(DataHolder.getInstance().getToken(), deviceId == null? "":deviceId);
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    public void localContactsCall(List<LocalContacts> localContacts, final WebRequestInterface delegate)
    {
        // LinkedHashMap keeps insertion order, so the fields go out as name[0], number[0],
        // name[1], number[1] and so on, one pair per contact with matching indexes.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int counter=0;counter<localContacts.size();counter++)
        {
            // A null name becomes an empty string, while the phone is put in as it is.
            fields.put("name["+counter+"]",localContacts.get(counter).getName() == null ? "" : localContacts.get(counter).getName());
            fields.put("number["+counter+"]",localContacts.get(counter).getPhone());
        }
        // The whole list goes in one request; an empty list sends no indexed fields at all.
        WebServiceFactory.getInstance().localContactCall(DataHolder.getInstance().getToken(),fields).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                t.printStackTrace();
            }
            });
    }

    /**
     * Call Contacts delete
     */
    public void contactsToDelete(List<ContactsResult> contacts, final WebRequestInterface delegate)
    {
        // Only contacts with a phone are sent, but the index is the position in the full list, so
        // gaps can appear: with phones at positions 0 and 2 and none at 1, the fields are
        // number[0] and number[2].
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int counter=0;counter<contacts.size();counter++)
        {
            if (contacts.get(counter).getPhone() != null)
                fields.put("number["+counter+"]",contacts.get(counter).getPhone());
        }
        Call<com.lorsavex.retrofit.Pojo.LocalContacts> request = WebServiceFactory.getInstance().deleteContactCall(DataHolder.getInstance().getToken(),fields);

        request.enqueue(new Callback<com.lorsavex.retrofit.Pojo.LocalContacts>() {
            @Override
            public void onResponse(Call<com.lorsavex.retrofit.Pojo.LocalContacts> call, Response<com.lorsavex.retrofit.Pojo.LocalContacts> response) {
                if (delegate != null)
                {
                    // The reply is stored for the invite screen, and a non-2xx status stores null.
                    // This happens only when a delegate is given.
                    DataHolder.getInstance().contactsToshowInvites=response.body();
                    // The empty ArrayListWebResponse is only a signal; the delegate reads the data
                    // from DataHolder.contactsToshowInvites.
                    delegate.responseFromServer(new ArrayListWebResponse());

                }
            }

            @Override
            public void onFailure(Call<com.lorsavex.retrofit.Pojo.LocalContacts> call, Throwable t) {
                t.printStackTrace();
            }
            });
    }
    public void deactivateUser( final WebRequestInterface delegate)
    {
        // Sends the fixed action "deactivate" with the token.
        Call<WebResponse> request = WebServiceFactory.getInstance().deactivateUser(DataHolder.getInstance().getToken(),  "deactivate");
        request.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (delegate != null)
                    delegate.responseFromServer(response.body());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

            }
            });
    }

    /**
     * Finds a country's calling code by a linear, case-insensitive scan of DataHolder.countries,
     * which getCountries must have loaded first. An id that Utils.isEmptyOrNull rejects returns
     * null at once.
     */
    public String getCallingCode(Activity activity, String countryId)
    {
        if (Utils.isEmptyOrNull(countryId))
            return null;
        Countries alldata = DataHolder.getInstance().countries;
        // Ends at the match index, or at the list size when nothing matched.
        int i=0;
        for (Countries.Result res : alldata.getResult()){
            if (countryId.equalsIgnoreCase(res.getId())){
                break;
            }
            i++;
        }
        // Example: with five countries and a match at index 2, i is 2 and that entry's code is
        // returned; with no match i is 5 and null is returned.
        if (i != alldata.getResult().size())
        {
            return alldata.getResult().get(i).getCallingCode();
        }
        return null;
    }
    /**
     * Loads the contacts to invite into DataHolder.contactsToInvites and calls reloadView instead
     * of responseFromServer; nothing is stored when the delegate is null.
     */
    public void getlocalContacts(final WebRequestInterface delegate)
    {
        Call<com.lorsavex.retrofit.Pojo.LocalContacts> request = WebServiceFactory.getInstance().getLocalContacts(DataHolder.getInstance().getToken());
        request.enqueue(new Callback<com.lorsavex.retrofit.Pojo.LocalContacts>() {
            @Override
            public void onResponse(Call<com.lorsavex.retrofit.Pojo.LocalContacts> call, Response<com.lorsavex.retrofit.Pojo.LocalContacts> response) {
                if (delegate != null)
                {
                    DataHolder.getInstance().contactsToInvites=response.body();
                    delegate.reloadView();

                }
            }

            @Override
            public void onFailure(Call<com.lorsavex.retrofit.Pojo.LocalContacts> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the chat list into DataHolder.chatPersons and then asks the delegate to reload.
     */
    public void getchatPerson(final WebRequestInterface delegate)
    {
        Call<ChatPerson> request = WebServiceFactory.getInstance().getChatPerson(DataHolder.getInstance().getToken());
        request.enqueue(new Callback<ChatPerson>() {
            @Override
            public void onResponse(Call<ChatPerson> call, Response<ChatPerson> response) {
                if (delegate != null)
                {
                    // A null body is replaced with an empty ChatPerson, so the holder field itself
                    // never becomes null here.
                    DataHolder.getInstance().chatPersons=response.body() != null ? response.body() : new ChatPerson();
                    delegate.reloadView();

                }
            }

            @Override
            public void onFailure(Call<ChatPerson> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Merges chat groups into the list stored by getchatPerson, so that call has to finish first;
     * DataHolder.chatPersons is read without a null check.
     */
    public void getchatGroup(final WebRequestInterface delegate)
    {
        Call<ChatPerson> request = WebServiceFactory.getInstance().getChatGroup(DataHolder.getInstance().getToken());
        request.enqueue(new Callback<ChatPerson>() {
            @Override
            public void onResponse(Call<ChatPerson> call, Response<ChatPerson> response) {
                if (delegate != null)
                {
                    ChatPerson groups = response.body();
                    // Appends only when both lists exist. Nothing removes earlier entries, so
                    // calling this twice appends the groups twice.
                    if (groups != null && groups.getResult() != null && DataHolder.getInstance().chatPersons.getResult() != null)
                        DataHolder.getInstance().chatPersons.getResult().addAll(groups.getResult());
                    // The cast gives the null argument the static type ArrayListWebResponse, which
                    // decides which responseFromServer signature receives it; the delegate reads
                    // the merged list from DataHolder.
                    delegate.responseFromServer((ArrayListWebResponse) null);

                }
            }

            @Override
            public void onFailure(Call<ChatPerson> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fills DataHolder.countries for getCallingCode. No one is notified when the list arrives, and
     * a non-2xx status stores null.
     */
    public void getCountries()
    {
        Call<Countries> request = WebServiceFactory.getInstance().getCountries();
        request.enqueue(new Callback<Countries>() {
            @Override
            public void onResponse(Call<Countries> call, Response<Countries> response) {
                DataHolder.getInstance().countries=response.body();
            }

            @Override
            public void onFailure(Call<Countries> call, Throwable t) {

            }

            });
    }

    /**
     * Sends a direct message and stores the server's Message in DataHolder.message before calling
     * reloadView. The delegate is used without a check, so it must be non-null; the time is passed
     * as given.
     */
    public void sendMessage(final WebRequestInterface delegate, String senderId, String message, String receiverId, String photoUrl, String time)
    {
        Call<Message> request = WebServiceFactory.getInstance().sendMessage(DataHolder.getInstance().getToken(), senderId, message, receiverId, photoUrl, time);
        request.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                if (response != null)
                {
                    DataHolder.getInstance().message=response.body();
                    delegate.reloadView();

                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                t.printStackTrace();
            }
            });
    }

    /**
     * Unlike sendMessage, the photo URL, sender name and timestamp come from the logged-in user in
     * DataHolder, which must be set. The time is in whole seconds, so 12345678 ms becomes "12345".
     */
    public void sendGroupMessage(final WebRequestInterface delegate, String senderId, String message, String groupId)
    {
        Call<Message> request = WebServiceFactory.getInstance().sendGroupMessage(DataHolder.getInstance().getToken(), senderId, message, groupId,DataHolder.getInstance().getUser().getPhoto_url(), String.valueOf(System.currentTimeMillis()/1000),DataHolder.getInstance().getUser().getName());
        request.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                if (response != null)
                {
                    DataHolder.getInstance().message=response.body();
                    delegate.reloadView();

                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The three message loaders all write DataHolder.allMessage, so when two overlap, the reply
     * that arrives last is what the screen reads. The empty WebResponse only tells the delegate to
     * look there, and the delegate must be non-null.
     */
    public void getGroupMessage(final WebRequestInterface delegate, String groupId)
    {
        Call<AllMessage> request = WebServiceFactory.getInstance().getGroupMessage(DataHolder.getInstance().getToken(), groupId);
        request.enqueue(new Callback<AllMessage>() {
            @Override
            public void onResponse(Call<AllMessage> call, Response<AllMessage> response) {
                if (response != null)
                {
                    DataHolder.getInstance().allMessage=response.body();
                    delegate.responseFromServer(new WebResponse());

                }
            }

            @Override
            public void onFailure(Call<AllMessage> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the messages of one chat id into the same allMessage field.
     */
    public void getMessagebyCid(final WebRequestInterface delegate, String chatId)
    {
        Call<AllMessage> request = WebServiceFactory.getInstance().getMessagebyCid(DataHolder.getInstance().getToken(), chatId);
        request.enqueue(new Callback<AllMessage>() {
            @Override
            public void onResponse(Call<AllMessage> call, Response<AllMessage> response) {
                if (response != null)
                {
                    DataHolder.getInstance().allMessage=response.body();
                    delegate.responseFromServer(new WebResponse());

                }
            }

            @Override
            public void onFailure(Call<AllMessage> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the conversation between a sender and a receiver into allMessage.
     */
    public void getMessage(final WebRequestInterface delegate, String senderId, String receiverId)
    {
        Call<AllMessage> request = WebServiceFactory.getInstance().getMessage(DataHolder.getInstance().getToken(), senderId, receiverId);
        request.enqueue(new Callback<AllMessage>() {
            @Override
            public void onResponse(Call<AllMessage> call, Response<AllMessage> response) {
                if (response != null)
                {
                    DataHolder.getInstance().allMessage=response.body();
                    delegate.responseFromServer(new WebResponse());

                }
            }

            @Override
            public void onFailure(Call<AllMessage> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Saves the fetched user through Utils.saveChatPerson with the given context. No delegate
     * callback is made, so callers get no signal when it completes.
     */
    public void getUserDetail(WebRequestInterface delegate,final Context context, String userId)
    {
        Call<UserDetail> request = WebServiceFactory.getInstance().getUserDetails(DataHolder.getInstance().getToken(), userId);
        request.enqueue(new Callback<UserDetail>() {
            @Override
            public void onResponse(Call<UserDetail> call, Response<UserDetail> response) {
                if (response.body() != null)
                {
                    Utils.saveChatPerson(context,response.body().getResult());
                }
            }

            @Override
            public void onFailure(Call<UserDetail> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
    /**
     * Keeps only the first GroupMember of the result as DataHolder.grp.
     */
    public void getGroupMessageById(final WebRequestInterface delegate, String id)
    {
        Call<EntityArrayResponse<GroupMember>> request = WebServiceFactory.getInstance().getGroupMessagebyId(DataHolder.getInstance().getToken(), id);
        request.enqueue(new Callback<EntityArrayResponse<GroupMember>>() {
            @Override
            public void onResponse(Call<EntityArrayResponse<GroupMember>> call, Response<EntityArrayResponse<GroupMember>> response) {
                // A null body, a null or empty list, or a null first entry skips both the store
                // and the delegate signal.
                if (response.body() != null && response.body().getResult() != null && !response.body().getResult().isEmpty() && response.body().getResult().get(0) != null)
                {
                    DataHolder.getInstance().grp=response.body().getResult().get(0);
                    delegate.responseFromServer(new ArrayListWebResponse());

                }
            }

            @Override
            public void onFailure(Call<EntityArrayResponse<GroupMember>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Stores the friend's detail in DataHolder.GroupUser, then calls reloadView; the delegate must
     * be non-null.
     */
    public void getFriendDetail(final WebRequestInterface delegate,Context context, String userId)
    {
        Call<UserDetail> request = WebServiceFactory.getInstance().getFriendDetails(DataHolder.getInstance().getToken(), userId);
        request.enqueue(new Callback<UserDetail>() {
            @Override
            public void onResponse(Call<UserDetail> call, Response<UserDetail> response) {
                if (response != null)
                {
                    // A null body clears GroupUser to null rather than keeping the previous
                    // friend.
                    DataHolder.getInstance().GroupUser = response.body() != null ? response.body().getResult() : null;
                    delegate.reloadView();


                }
            }

            @Override
            public void onFailure(Call<UserDetail> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
