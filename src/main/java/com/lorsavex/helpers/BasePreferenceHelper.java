/*
 * Persists app settings and session data as key-value pairs in one private SharedPreferences file.
 * Each read and write goes through an inherited PreferenceHelper method, passing the stored
 * context, the fixed file name and one key constant. Most settings come as a setter and getter
 * over the same key, so a value written by one is read back by the other. setSocialUser writes
 * several keys at once from a SocialModel, and clear empties the whole file.
 */
package com.lorsavex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsavex.entities.SocialModel;

public class BasePreferenceHelper extends PreferenceHelper {

    /**
     * Name of the single preferences file that every accessor in this class reads and writes, so
     * all keys share one namespace.
     */
    private static final String FILENAME = "preferences";
    protected static final String KEY_ALERT = "alert";
    protected static final String KEY_ALERT_MSG = "alertmsg";
    protected static final String KEY_LOGIN_STATUS = "islogin";
    protected static final String KEY_TOKEN_STATUS = "is_token_valid";
    protected static final String KEY_USER = "user";
    protected static final String KEY_USER_NAME = "user_name";
    protected static final String KEY_USER_PASS = "user_pass";
    protected static final String KEY_STATUS = "status";
    protected static final String KEY__USER_ID = "user_id";
    protected static final String KEY__USER_IMAGE = "user_social_image";
    protected static final String KEY__USER_SOCIAL_PLATFORM = "user_social_platform";
    protected static final String KEY__USER_SOCIAL_NAME = "user_social_name";
    protected static final String KEY__USER_EMAIL = "user_social_email";
    /**
     * The public keys can be read by other classes straight from the file returned by
     * getSharedPreferences, without going through these accessors.
     */
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_sync = "sync_contacts";
    public static final String KEY_CONVERSATION_RESPONSE = "conversation_cache";
    public static final String KEY_GROUP_CONVERSATION_RESPONSE = "group_conversation_cache";
    public static final String KEY_FONT_SIZE = "font_size";
    public static final String EMPTY_VALUE = "";
    private static final String KEY_ENTER_TO_SEND = "enter_to_send";
    private static final String KEY_All_NOTIFICATION = "all_notification";
    private static final String KEY_MSG_NOTIFICATION = "msg_notification";
    private static final String KEY_GRP_NOTIFICATION = "grp_notification";
    private static final String KEY_LAST_SEEN = "last_seen";
    private static final String KEY_PROFILE_PHOTO = "my_contacts";
    private static final String KEY_SHARE_URL = "share_url";
    private static final String KEY_MSG_TONE = "message_tone";
    private static final String KEY_GROUP_TONE = "group_tone";
    private static final String KEY_USER_TYPE = "user_type";
    /**
     * Kept for the helper's lifetime and passed to every PreferenceHelper call, so it must stay
     * valid for as long as the helper is used.
     */
    private Context context;
    public BasePreferenceHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the same private file the accessors use, so edits made on this object touch the same
     * keys.
     */
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the entry under KEY_USER; the user name, password, social fields and login
     * status stay stored.
     */
    public void removeUser() {
        removePreference(context, FILENAME, KEY_USER);
    }

    public void setLoginStatus(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_LOGIN_STATUS, value);
    }

    public boolean getLoginStatus() {
        return getBooleanPreference(context, FILENAME, KEY_LOGIN_STATUS);
    }

    public void setTokenStatus(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_TOKEN_STATUS, value);
    }

    public boolean getTokenStatus() {
        return getBooleanPreference(context, FILENAME, KEY_TOKEN_STATUS);
    }

    /**
     * Stored under the public KEY_DEVICE_TOKEN, so the same value is also reachable through
     * getSharedPreferences with that key.
     */
    public void putDeviceToken(String token) {
        putStringPreference(context, FILENAME, KEY_DEVICE_TOKEN, token);
    }

    public void putFontSize(int size){
        putIntegerPreference(context,FILENAME,KEY_FONT_SIZE, size);
    }

    public int getFontSize(){
        return getIntegerPreference(context,FILENAME,KEY_FONT_SIZE);
    }

    public String getDeviceToken() {
        return getStringPreference(context, FILENAME, KEY_DEVICE_TOKEN);
    }

    /**
     * Shares the key KEY_sync with getSyncContactStatus, so a value set here is what that getter
     * reads back.
     */
    public void SetSyncContactStatus(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_sync, value);
    }

    public boolean getSyncContactStatus() {
        return getBooleanPreference(context, FILENAME, KEY_sync);
    }
    public void setEnterToSend(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_ENTER_TO_SEND, value);
    }

    public boolean getEnterToSend() {
        return getBooleanPreference(context, FILENAME, KEY_ENTER_TO_SEND);
    }

    public void setNotification(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_All_NOTIFICATION, value);
    }

    public boolean getNotification() {
        return getBooleanPreference(context, FILENAME, KEY_All_NOTIFICATION);
    }

    public void setMSGNotification(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_MSG_NOTIFICATION, value);
    }

    public boolean getMSGNotification() {
        return getBooleanPreference(context, FILENAME, KEY_MSG_NOTIFICATION);
    }
    public void setGroupNotification(boolean value) {
        putBooleanPreference(context, FILENAME, KEY_GRP_NOTIFICATION, value);
    }

    public boolean getGroupNotification() {
        return getBooleanPreference(context, FILENAME, KEY_GRP_NOTIFICATION);
    }

    public void setLastSeen(String value) {
        putStringPreference(context, FILENAME, KEY_LAST_SEEN, value);
    }

    public String getLastSeen() {
        return getStringPreference(context, FILENAME, KEY_LAST_SEEN);
    }

    /**
     * Stored under the key string held by KEY_PROFILE_PHOTO, which getProfilePhoto reads.
     */
    public void setProfilePhoto(String value){
        putStringPreference(context,FILENAME,KEY_PROFILE_PHOTO,value);
    }

    public void setUserName(String value){
        putStringPreference(context,FILENAME,KEY_USER_NAME,value);
    }

    public String getUserName(){
        return getStringPreference(context,FILENAME,KEY_USER_NAME);
    }

    public void setUserPass(String value){
        putStringPreference(context,FILENAME,KEY_USER_PASS,value);
    }

    /**
     * Dereferences socialModel, so it must not be null; the four plain fields are written
     * unconditionally, even when a getter returns null.
     */
    public void setSocialUser(SocialModel socialModel){
        putStringPreference(context,FILENAME,KEY__USER_ID,socialModel.getSocialID());
        putStringPreference(context,FILENAME,KEY__USER_SOCIAL_PLATFORM,socialModel.getSocialPlatform());
        putStringPreference(context,FILENAME,KEY__USER_SOCIAL_NAME,socialModel.getUserName());
        putStringPreference(context,FILENAME,KEY__USER_EMAIL,socialModel.getEmailAddress());
        // The image is written only when present, so an earlier image stays stored: saving model A
        // with an image and then model B without one leaves A's image returned by getImageUrl.
        if (socialModel.getImageUrl() != null) {
            putStringPreference(context, FILENAME, KEY__USER_IMAGE, socialModel.getImageUrl());
        }
    }

    public String getImageUrl(){
        return getStringPreference(context,FILENAME,KEY__USER_IMAGE);
    }
    public String getSocialUserID(){
        return getStringPreference(context,FILENAME,KEY__USER_ID);
    }

    public String getSocialPlatform(){
        return getStringPreference(context,FILENAME,KEY__USER_SOCIAL_PLATFORM);
    }

    public String getSocialUserName(){
        return getStringPreference(context,FILENAME,KEY__USER_SOCIAL_NAME);
    }

    public String getSocialUserEmail(){
        return getStringPreference(context,FILENAME,KEY__USER_EMAIL);
    }


    public String getUserPass(){
        return getStringPreference(context,FILENAME,KEY_USER_PASS);
    }
    public String getProfilePhoto(){
        return getStringPreference(context,FILENAME,KEY_PROFILE_PHOTO);
    }
    /**
     * Wipes every key in the file, including the login key written on the first line.
     */
    public void clear(){
        putStringPreference(context,FILENAME,KEY_LOGIN_STATUS,EMPTY_VALUE);
        // commit() writes synchronously on the calling thread, so the file is already empty when
        // clear returns; its boolean result is ignored.
        getSharedPreferences().edit().clear().commit();
    }

    /**
     * Stored as a plain string with no check on its value; getUserType returns whatever was last
     * written here.
     */
    public void setUserType(String type){
        putStringPreference(context,FILENAME,KEY_USER_TYPE,type);
    }

    public String getUserType(){
        return getStringPreference(context,FILENAME,KEY_USER_TYPE);
    }


}
