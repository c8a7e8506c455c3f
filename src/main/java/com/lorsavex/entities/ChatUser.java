package com.lorsavex.entities;

/**
 * One row of a chat screen. admin is "0" for the signed-in user's own message and "1" for a
 * partner's; createdAt is the time in seconds, as a string. The fields are public: ChatTemplateAdapter
 * reads them by name through reflection.
 */
public class ChatUser {

    public String id;
    public String name;
    public String message;
    public String admin;
    public String imgUrl;
    public String createdAt;

    public ChatUser(String message, String admin, String createdAt) {
        this.message = message;
        this.admin = admin;
        this.createdAt = createdAt;
    }

    public ChatUser(String id, String message, String admin, String imgUrl, String createdAt) {
        this(message, admin, createdAt);
        this.id = id;
        this.imgUrl = imgUrl;
    }

    public static ChatUser NewInstance(String id, String message, String admin, String createdAt) {
        ChatUser chatUser = new ChatUser(message, admin, createdAt);
        chatUser.id = id;
        return chatUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public String getAdmin() {
        return admin;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
