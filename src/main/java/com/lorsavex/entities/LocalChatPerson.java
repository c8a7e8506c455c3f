package com.lorsavex.entities;

/**
 * A chat partner's id and the url of the picture kept for them on the device.
 */
public class LocalChatPerson {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
