package com.lorsavex.helpers;

import com.lorsavex.entities.Countries;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.LocalContacts;
import com.lorsavex.entities.User;
import com.lorsavex.retrofit.Pojo.AllMessage;
import com.lorsavex.retrofit.Pojo.ChatPerson;
import com.lorsavex.retrofit.Pojo.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in session and the latest server replies, shared by every screen.
 */
public class DataHolder {

    private static DataHolder ourInstance = new DataHolder();

    public Countries countries;
    /** Unread chat count shown in the menu. */
    public String chno;
    /** Id of the chat on screen; "" when none is open. */
    public String cid = "";
    public ChatPerson chatPersons = new ChatPerson();
    public AllMessage allMessage;
    public Message message;
    public GroupMember grp;
    public User GroupUser;
    public User pushUser;
    public ArrayList<User> usersFriends;
    public List<LocalContacts> localContacts = new ArrayList<>();
    public com.lorsavex.retrofit.Pojo.LocalContacts contactsToInvites;
    public com.lorsavex.retrofit.Pojo.LocalContacts contactsToshowInvites;

    private User user;
    private String token;
    private String shareURL;
    private String deactivateMsg;
    private String activeMsg;
    private int alert;
    private String alertMsg;

    public static DataHolder getInstance() {
        return ourInstance;
    }

    private DataHolder() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getDeactivateMsg() {
        return deactivateMsg;
    }

    public void setDeactivateMsg(String deactivateMsg) {
        this.deactivateMsg = deactivateMsg;
    }

    public String getActiveMsg() {
        return activeMsg;
    }

    public void setActiveMsg(String activeMsg) {
        this.activeMsg = activeMsg;
    }

    /** 1 when the login asked the user to complete the profile (see getAlertMsg). */
    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }
}
