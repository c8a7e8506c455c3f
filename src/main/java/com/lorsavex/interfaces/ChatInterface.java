/*
 * Declares what a chat view must support: loading messages between two ids, sending, reporting
 * chat type and typing state.
 */
package com.lorsavex.interfaces;

public interface ChatInterface {
    void getAllMessage(String sender_id, String receiver_id);

    void sendMessage(String msg);

    String getChatType();

    void isTyping(boolean isUserTyping);
}
