package com.lorsavex.entities;

/**
 * A chat partner's id and the url of the picture kept for them on the device.
 */
public class LocalChatPerson {

    private String id;
    private String url;

    public LocalChatPerson(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
