package com.lorsavex.retrofit.Pojo;

import java.util.ArrayList;

/**
 * The getlocalContacts and deletelocalcontacts reply: the phone contacts the server holds for the
 * user, to be invited.
 */
public class LocalContacts {

    private ArrayList<ContactsResult> Result;

    public ArrayList<ContactsResult> getResult() {
        return Result;
    }
}
