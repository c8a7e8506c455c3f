package com.lorsavex.retrofit.Pojo;

import com.lorsavex.entities.User;

import java.util.ArrayList;

/**
 * The getmsg reply: the conversation's messages, oldest first, and for a one-to-one chat the
 * partner as the first entry of User.
 */
public class AllMessage {

    private ArrayList<Message> Result;
    private ArrayList<User> User;

    public ArrayList<Message> getResult() {
        return Result;
    }

    public ArrayList<User> getUser() {
        return User;
    }
}
