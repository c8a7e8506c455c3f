package com.lorsavex.retrofit.Pojo;

import com.lorsavex.entities.User;

import java.util.ArrayList;

/**
 * The getchatperson and getchatgroup reply: the people (or groups, with is_group "1") the user has
 * chats with.
 */
public class ChatPerson {

    private ArrayList<User> Result;

    public ArrayList<User> getResult() {
        return Result;
    }
}
