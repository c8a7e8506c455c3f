package com.lorsavex.retrofit.Pojo;

import com.lorsavex.entities.User;

/**
 * The userdetails and getFriendUserDetail reply: one user, with relation_status set for a friend.
 */
public class UserDetail {

    private User Result;

    public User getResult() {
        return Result;
    }
}
