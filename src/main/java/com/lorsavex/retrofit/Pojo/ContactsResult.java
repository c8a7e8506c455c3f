package com.lorsavex.retrofit.Pojo;

/**
 * A phone contact the server holds for the user (name and number).
 */
public class ContactsResult {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
