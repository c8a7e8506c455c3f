/*
 * Declares, as a Retrofit interface, the HTTP endpoints the app calls: login and signup, contacts
 * and friend requests, groups, one-to-one and group messages, profile updates and local-contact
 * sync. WebServiceFactory turns it into a live client, so each method returns a Call that the
 * caller runs with execute or enqueue. Gson maps each reply into WebResponse, EntityResponse,
 * EntityArrayResponse or an entity or Pojo class. Most calls pass the session token as a token
 * query parameter, and several paths are shared by more than one method that differ only in the
 * fields they send.
 */
package com.lorsavex.retrofit;

import com.lorsavex.entities.Countries;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.User;
import com.lorsavex.retrofit.Pojo.AllMessage;
import com.lorsavex.retrofit.Pojo.ChatPerson;
import com.lorsavex.retrofit.Pojo.LocalContacts;
import com.lorsavex.retrofit.Pojo.Message;
import com.lorsavex.retrofit.Pojo.UserDetail;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.retrofit.response.LoginResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface iCardApi {
    // signup API's

    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> doLogin(@Field("User[user]") String user, @Field("User[password]") String password, @Field("User[device_id]") String device_id, @Field("User[device_type]") String device_type,
                                @Field("User[is_social]") String is_social);

    /**
     * Posts eighteen form fields to signup under bracketed User[...] keys; Retrofit URL-encodes
     * both key and value, so the brackets travel as %5B and %5D. A null argument drops that field
     * instead of sending it empty.
     */
    @FormUrlEncoded
    @POST("signup")
    Call<WebResponse> doSignup(@Field("User[user]") String user, @Field("User[email]") String email, @Field("User[password]") String password,
                               @Field("User[mobile_number]") String mobile_number,
                               @Field("User[office_number]") String office_number,
                               @Field("User[company]") String company,
                               @Field("User[f_name]") String f_name,
                               @Field("User[m_name]") String m_name,
                               @Field("User[l_name]") String l_name,
                               @Field("User[contact_personal]") String contact_personal,
                               @Field("User[company_slogan]") String company_slogan,
                               @Field("User[industry]") String industry,
                               @Field("User[type]") String type,
                               @Field("User[cc_mobile]") String cc_mobile,
                               @Field("User[cc_home]") String cc_home,
                               @Field("User[cc_office]") String cc_office,
                               @Field("User[device_id]") String device_id,
                               @Field("User[device_type]") String device_type);

    /**
     * Same path and the same eighteen fields as doSignup, plus social_platform, social_id,
     * isSocial, social_name and linkedin_url. The flag key here is User[isSocial], while the login
     * calls send User[is_social].
     */
    @FormUrlEncoded
    @POST("signup")
    Call<WebResponse> doCorporateSignup(@Field("User[user]") String user, @Field("User[email]") String email, @Field("User[password]") String password,
                                        @Field("User[mobile_number]") String mobile_number,
                                        @Field("User[office_number]") String office_number,
                                        @Field("User[company]") String company,
                                        @Field("User[f_name]") String f_name,
                                        @Field("User[m_name]") String m_name,
                                        @Field("User[l_name]") String l_name,
                                        @Field("User[contact_personal]") String contact_personal,
                                        @Field("User[company_slogan]") String company_slogan,
                                        @Field("User[industry]") String industry,
                                        @Field("User[type]") String type,
                                        @Field("User[cc_mobile]") String cc_mobile,
                                        @Field("User[cc_home]") String cc_home,
                                        @Field("User[cc_office]") String cc_office,
                                        @Field("User[device_id]") String device_id,
                                        @Field("User[device_type]") String device_type,
                                        @Field("User[social_platform]") String social_platform,
                                        @Field("User[social_id]") String social_id,
                                        @Field("User[isSocial]") String isSocial,
                                        @Field("User[social_name]") String social_name,
                                        @Field("User[linkedin_url]") String linkedin_url);

    /**
     * Shares the login path with doLogin but sends no password; the parameter named user is posted
     * under User[email], together with the social id, platform and name.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> doSocialLogin(@Field("User[email]") String user, @Field("User[device_id]") String device_id, @Field("User[device_type]") String device_type,
                                      @Field("User[is_social]") String is_social,
                                      @Field("User[social_id]") String social_id,
                                      @Field("User[social_platform]") String social_platform,
                                      @Field("User[social_name]") String social_name);


    @FormUrlEncoded
    @POST("logout")
    Call<WebResponse> logoutUser(@Query("token") String token, @Field("device_id") String deviceId);

    /**
     * Plain GET with no token or parameters, whose reply is mapped directly onto the Countries
     * entity.
     */
    @GET("GetCountryCodes")
    Call<Countries> getCountries();

    /**
     * Multipart form of signup that also carries a token query. Each RequestBody becomes a
     * form-data part named by its annotation, and its media type becomes that part's Content-Type.
     * The unnamed image Part brings its own name and filename, and a null part is skipped, as with
     * profileUpdate.
     */
    @Multipart
    @POST("signup")
    Call<WebResponse> socialSignupImage(@Query("token") String token, @Part("User[type]") RequestBody type,
                                        @Part("User[user]") RequestBody user, @Part("User[email]") RequestBody email,
                                        @Part("User[mobile_number]") RequestBody mobile_number,
                                        @Part("User[linkedin_url]") RequestBody linkedin_url,
                                        @Part MultipartBody.Part image,
                                        @Part("User[contact_personal]") RequestBody contact_personal,
                                        @Part("User[company_slogan]") RequestBody company_slogan,
                                        @Part("User[industry]") RequestBody industry,
                                        @Part("User[company]") RequestBody company,
                                        @Part("User[office_number]") RequestBody office_number,
                                        @Part("User[cc_office]") RequestBody cc_office,
                                        @Part("User[f_name]") RequestBody f_name,
                                        @Part("User[m_name]") RequestBody m_name,
                                        @Part("User[l_name]") RequestBody l_name,
                                        @Part("type[corporate/indivisual]") RequestBody type_corporate_indivisual,
                                        @Part("User[old_password]") RequestBody old_password,
                                        @Part("User[password]") RequestBody password,
                                        @Part("User[cc_mobile]") RequestBody cc_mobile,
                                        @Part("User[social_platform]") RequestBody social_platform,
                                        @Part("User[social_id]") RequestBody social_id,
                                        @Part("User[social_name]") RequestBody social_name,
                                        @Part("User[isSocial]") RequestBody isSocial);

    /**
     * Needs no token and posts only the email field.
     */
    @FormUrlEncoded
    @POST("forgetpassword")
    Call<WebResponse> forgotPassword(@Field("email") String email);



    /**
     * users is a single string, so the caller has to encode any list of members into it; the reply
     * wraps one GroupMember.
     */
    @FormUrlEncoded
    @POST("addGroup")
    Call<EntityResponse<GroupMember>> addGroup(@Query("token") String token,
                                               @Field("users") String users,
                                               @Field("name") String groupName);

    @POST("groupusers")
    Call<EntityArrayResponse<GroupMember>> getGroups(@Query("token") String token, @Query("size") int size, @Query("page") int page);

    /**
     * Same groupusers path as getGroups, without size and page, and the reply is read as User
     * items instead of GroupMember; Gson fills only the fields each type declares.
     */
    @POST("groupusers")
    Call<EntityArrayResponse<User>> getGroupUsers(@Query("token") String token);

    /**
     * Adds an alpha filter to the usual keyword, size and page; a null keyword or alpha is left
     * out of the query, while size and page are always present.
     */
    @POST("userSearch")
    Call<EntityArrayResponse<User>> userSearch(@Query("token") String token, @Query("keyword") String keyword, @Query("size") int size, @Query("page") int page, @Query("alpha") String alpha);

    /**
     * Sends only the token, in the query, with an empty POST body.
     */
    @POST("recentContacts")
    Call<EntityArrayResponse<User>> recentContacts(@Query("token") String token);

    /**
     * Posts a one-to-one message. time is a string the caller formats, and a null photo_url is
     * left out of the body; the reply is parsed as a Message.
     */
    @FormUrlEncoded
    @POST("sendmsg")
    Call<Message> sendMessage(@Query("token") String token,
                              @Field("sender_id") String sender_id,
                              @Field("message") String message,
                              @Field("receiver_id") String receiver_id,
                              @Field("photo_url") String photo_url,
                              @Field("time") String time);

    /**
     * Uses the same sendmsg path as sendMessage, but the Java parameter receiver_id is sent under
     * the group_id key and u_name is added, so the body carries group_id and u_name in place of
     * receiver_id.
     */
    @FormUrlEncoded
    @POST("sendmsg")
    Call<Message> sendGroupMessage(@Query("token") String token,
                                   @Field("sender_id") String sender_id,
                                   @Field("message") String message,
                                   @Field("group_id") String receiver_id,
                                   @Field("photo_url") String photo_url,
                                   @Field("time") String time,
                                   @Field("u_name") String u_name);

    /**
     * Three methods read getmsg, selecting by group_id, by chat_id, or by a sender and receiver
     * pair; each sends only its own query keys beside token, and all map the reply to AllMessage.
     */
    @GET("getmsg")
    Call<AllMessage> getGroupMessage(@Query("token") String token,
                                     @Query("group_id") String group_id);

    @GET("getmsg")
    Call<AllMessage> getMessagebyCid(@Query("token") String token,
                                     @Query("chat_id") String chat_id);

    /**
     * A null sender_id or receiver_id is dropped from the query rather than sent as an empty
     * value.
     */
    @GET("getmsg")
    Call<AllMessage> getMessage(@Query("token") String token,
                                @Query("sender_id") String sender_id,
                                @Query("receiver_id") String receiver_id);

    /**
     * GET with both the token and the user id in the query.
     */
    @GET("userdetails")
    Call<UserDetail> getUserDetails(@Query("token") String token, @Query("id") String id);

    /**
     * Returns the same UserDetail type as getUserDetails, but posts a form and sends the id under
     * friend_id.
     */
    @POST("getFriendUserDetail")
    @FormUrlEncoded
    Call<UserDetail> getFriendDetails(@Query("token") String token, @Field("friend_id") String id);


    @GET("getchatperson")
    Call<ChatPerson> getChatPerson(@Query("token") String token);

   /**
    * Reuses the ChatPerson type for group chats, so group entries are read only into the fields
    * that class declares.
    */
   @GET("getchatgroup")
    Call<ChatPerson> getChatGroup(@Query("token") String token);


    /**
     * The Java names differ from the wire keys: chat_type is sent as notification_type_id and
     * group_id as notification_group_id.
     */
    @POST("lastseen")
    @FormUrlEncoded
    Call<WebResponse> lastSeen(@Query("token") String token, @Field("notification_type_id") String chat_type, @Field("notification_group_id") String group_id);

    /**
     * Posts the other user's id under friend_id to addfriend; the reply is only Status and
     * Message.
     */
    @POST("addfriend")
    @FormUrlEncoded
    Call<WebResponse> sendRequest(@Query("token") String token, @Field("friend_id") String id);



    /**
     * Posts group_id to getgroupdetail; the reply is a list of GroupMember, not chat messages.
     */
    @FormUrlEncoded
    @POST("getgroupdetail")
    Call<EntityArrayResponse<GroupMember>> getGroupMessagebyId(@Query("token") String token, @Field("group_id") String id);

    /**
     * This call and the five after it share one shape: token in the query, the other user's id in
     * the friend_id form field, and a plain WebResponse back.
     */
    @FormUrlEncoded
    @POST("RejectFriendRequest")
    Call<WebResponse> rejectRequest(@Query("token") String token, @Field("friend_id") String id);

    @FormUrlEncoded
    @POST("AcceptFriendRequest")
    Call<WebResponse> acceptRequest(@Query("token") String token, @Field("friend_id") String id);

    @FormUrlEncoded
    @POST("UndoFriend")
    Call<WebResponse> undoRequest(@Query("token") String token, @Field("friend_id") String id);

    @FormUrlEncoded
    @POST("removecontact")
    Call<WebResponse> removeContact(@Query("token") String token, @Field("friend_id") String id);

    @FormUrlEncoded
    @POST("blockUser")
    Call<WebResponse> blockUser(@Query("token") String token, @Field("friend_id") String id);

    @FormUrlEncoded
    @POST("unblockUser")
    Call<WebResponse> unblockUser(@Query("token") String token, @Field("friend_id") String id);

    /**
     * Paged like userSearch, with an empty POST body and keyword, size and page in the query.
     */
    @POST("BlockList")
    Call<EntityArrayResponse<User>> getBlockContacts(@Query("token") String token, @Query("keyword") String keyword, @Query("size") int size, @Query("page") int page);

    /**
     * Both group_id and user_id go in the form body; only the token is in the query.
     */
    @FormUrlEncoded
    @POST("removeGroupUser")
    Call<WebResponse> removeGroupUser(@Query("token") String token, @Field("group_id") String group_id, @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("removeGroup")
    Call<WebResponse> removeGroup(@Query("token") String token, @Field("group_id") String group_id);

    /**
     * Takes the same users string as addGroup but adds its members to an existing group_id; the
     * reply wraps one GroupMember.
     */
    @FormUrlEncoded
    @POST("AddUsersToGroup")
    Call<EntityResponse<GroupMember>> addUsersToGroup(@Query("token") String token,
                                                      @Field("users") String users,
                                                      @Field("group_id") String group_id);

//Contact

    @POST("getContacts")
    Call<EntityArrayResponse<User>> getContacts(@Query("token") String token, @Query("keyword") String keyword, @Query("size") int size, @Query("page") int page);

    /**
     * Posts to the path add, and the value named token goes into the form body beside app instead
     * of into the query.
     */
    @FormUrlEncoded
    @POST("add")
    Call<EntityResponse<User>> addcontactUsingCode(@Field("app") String app,
                                                   @Field("token") String token);

    /**
     * status is sent as a free string; the client enforces no set of allowed values.
     */
    @FormUrlEncoded
    @POST("accountdeactive")
    Call<WebResponse> deactivateUser(@Query("token") String token, @Field("status") String status);

    /**
     * Same friend_id shape as the friend-request calls, posted to addcontact.
     */
    @FormUrlEncoded
    @POST("addcontact")
    Call<WebResponse> addcontact(@Query("token") String token, @Field("friend_id") String friend_id);

    /**
     * Sends only the token, in the query, with an empty POST body.
     */
    @POST("getfriendrequests")
    Call<EntityArrayResponse<User>> getFriendRequests(@Query("token") String token);


    /**
     * The two MultipartBody.Part arguments carry their own part names; a null one is skipped, so
     * the other fields can update without a new image or company logo.
     */
    @Multipart
    @POST("profileUpdate")
    Call<EntityResponse<User>> profileUpdate(@Query("token") String token,
                                             @Part("User[user]") RequestBody user,
                                             @Part("User[email]") RequestBody email,
                                             @Part("User[home_address]") RequestBody home_address,
                                             @Part("User[office_address]") RequestBody office_address,
                                             @Part("User[mobile_number]") RequestBody mobile_number,
                                             @Part("User[home_number]") RequestBody home_number,
                                             @Part("User[office_number]") RequestBody office_number,
                                             @Part("User[designation]") RequestBody designation,
                                             @Part("User[company]") RequestBody company,
                                             @Part("User[facebook_url]") RequestBody facebook_url,
                                             @Part("User[twitter_url]") RequestBody twitter_url,
                                             @Part("User[linkedin_url]") RequestBody linkedin_url,
                                             @Part("User[skype_url]") RequestBody skype_url,
                                             @Part MultipartBody.Part companyLogo,
                                             @Part MultipartBody.Part image,
                                             @Part("User[latitude]") RequestBody latitude,
                                             @Part("User[longitude]") RequestBody longitude,
                                             @Part("User[f_name]") RequestBody f_name,
                                             @Part("User[m_name]") RequestBody m_name,
                                             @Part("User[l_name]") RequestBody l_name,
                                             @Part("User[website]") RequestBody website,
                                             @Part("User[occupation]") RequestBody occupation,
                                             @Part("User[contact_personal]") RequestBody User_contact_personal,
                                             @Part("User[industry]") RequestBody User_industry,
                                             @Part("type[corporate/indivisual]") RequestBody type_corporate_indivisual,
                                             @Part("User[old_password]") RequestBody old_password,
                                             @Part("User[password]") RequestBody password,
                                             @Part("User[cc_mobile]") RequestBody cc_mobile,
                                             @Part("User[cc_home]") RequestBody cc_home,
                                             @Part("User[cc_office]") RequestBody cc_office,
                                             @Part("User[company_slogan]") RequestBody company_slogan);

    @FormUrlEncoded
    @POST("addFriends")
    Call<WebResponse> localContactCall(@Query("token") String token,
                                          @FieldMap Map<String, String> param);

    /**
     * GET that sends only the token and reads the reply into LocalContacts.
     */
    @GET("getlocalContacts")
    Call<LocalContacts> getLocalContacts(@Query("token") String token);

    /**
     * Follows the same FieldMap rules as localContactCall, but the reply is read into
     * LocalContacts instead of WebResponse.
     */
    @FormUrlEncoded
    @POST("deletelocalcontacts")
    Call<LocalContacts> deleteContactCall(@Query("token") String token,
                                          @FieldMap Map<String, String> param);
}
