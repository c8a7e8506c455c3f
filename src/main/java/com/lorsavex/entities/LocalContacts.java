package com.lorsavex.entities;

/**
 * A contact read from the phone's address book: display name and number.
 */
public class LocalContacts {

    private String name;
    private String phone;

    public LocalContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
