package com.lorsavex.retrofit.Pojo;

/**
 * One chat message: who sent it, its text and when (seconds since the epoch). sendmsg replies with
 * the message it stored; getmsg lists them.
 */
public class Message {

    private String sender_id;
    private String message;
    private String created_at;

    public String getSender_id() {
        return sender_id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }
}
