package com.lorsavex.retrofit.response;

import com.lorsavex.entities.Badge;
import com.lorsavex.entities.User;
import com.lorsavex.retrofit.WebResponse;

/**
 * The login reply: the signed-in user, the push counters, the profile share link and, when
 * profile_alert is 1, a message asking the user to complete the profile.
 */
public class LoginResponse extends WebResponse<User> {

    private User Result;
    private Badge Badge;
    private String sharePath;
    private int profile_alert;
    private String profile_msg;

    public User getResult() {
        return Result;
    }

    public Badge getBadge() {
        return Badge;
    }

    public String getSharePath() {
        return sharePath;
    }

    public int getprofile_alert() {
        return profile_alert;
    }

    public String getprofile_msg() {
        return profile_msg;
    }
}
