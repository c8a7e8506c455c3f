/*
 * Runs a one-to-one chat screen: it loads the message history over HTTP through DataCenter, then
 * keeps it live over a socket.io connection that carries incoming messages and typing state. The
 * socket is created in onAttach, its listeners are registered and the connection opened in
 * onCreate, and onDestroy removes the listeners and disconnects. The partner is either a User
 * given up front or only a chat id; with a chat id, responseFromServer fills in userObj from the
 * history reply. Rows are ChatUser objects with admin "0" for the current user and "1" for the
 * partner, handed to the ChatTemplateFragment list through setMessageData. DataHolder holds shared
 * state such as the on-screen chat id (cid) and chno.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.ChatUser;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.interfaces.ChatInterface;
import com.lorsavex.interfaces.ImageDelegate;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.Pojo.Message;
import com.lorsavex.retrofit.WebResponse;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends ChatTemplateFragment
        implements View.OnClickListener, ImageDelegate, WebRequestInterface, ChatInterface {

    /**
     * Static, so every ChatFragment in the process shares it: once one instance has applied a
     * pushed photo URL in updateImage, no later instance does so.
     */
    private static boolean isupdate;
    View parentView;
    private User userObj;
    private User userFriend;
    /**
     * Chat id used when the fragment is opened without a User; getAllMessage then loads the
     * history by this id.
     */
    private String cid;
    /**
     * History rows built by responseFromServer. After setMessageData, the template's list holds
     * the same ChatUser objects, so an edit here, such as updateImage's new image URL, shows on
     * the next adapter refresh.
     */
    private List<ChatUser> data;
    private Socket mSocket;
    /**
     * Text of the last incoming message. An incoming message equal to it, ignoring case, is not
     * shown again, so one text received twice in a row appears once.
     */
    private String checkMessage = "";
    /**
     * Fresh copy of data passed to setMessageData, which clears the template's own list before
     * copying from its argument.
     */
    private List<Object> mdata;

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, which matters
     * because the partner is held only in a field, not in fragment arguments.
     */
    public static ChatFragment NewInstance(User user) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setRetainInstance(true);
        chatFragment.userObj = user;
        return chatFragment;
    }

    /**
     * Used when only a chat id is known; userObj stays null until the history reply names the
     * partner.
     */
    public static ChatFragment NewInstance(String id) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setRetainInstance(true);
        chatFragment.cid = id;
        return chatFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The history request goes out first; it picks the by-user or the by-chat-id endpoint
        // depending on whether userObj was set.
        getAllMessage(DataHolder.getInstance().getUser().getId(), cid);
        InitializeVariable(); // initialize variables
        // Must follow super.onViewCreated, which creates messageData for the adapter, and precede
        // setImages, setReceiverImages and setKeys, which all use chatAdapter.
        setChatTemplateFields(this);
        DataHolder.getInstance().chno = "0";

        // Picks avatars. A photo URL containing "image" or "logo" sets both the current user's and
        // the partner's image. With no photo, a company logo containing "logo" is used instead.
        // Any other case sets only one image, built from the current user's photo, through
        // setReceiverImages.
        if (userObj != null) {
            if (this.userObj.getPhoto_url() != null) {
                if (this.userObj.getPhoto_url().contains("image") || this.userObj.getPhoto_url().contains("logo")) {
                    setImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this),
                            Utils.getImage(this.userObj.getPhoto_url(), "userImg", this));
                } else {
                    setReceiverImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this));
                }

            } else if (this.userObj.getCompany_logo() != null) {
                if (this.userObj.getCompany_logo().contains("logo")) {
                    setImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this),
                            Utils.getImage(this.userObj.getCompany_logo(), "userLogo", this));
                } else {
                    setReceiverImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this));
                }
            } else {
                setReceiverImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this));
            }

        }
        // Names the fields the adapter reads from each row: host flag, text and time.
        setKeys("admin", "message", "createdAt");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after onAttach has created mSocket, so the socket exists before listeners are
        // attached.
        socketSetup();
    }

    private void InitializeVariable() {

        data = new ArrayList<>();
        // Published through DataHolder.pushUser; it is null when the chat was opened by id.
        DataHolder.getInstance().pushUser = userObj;

    }

    public void onResume() {
        super.onResume();
        // Marks this chat as the one on screen; ChatTemplateFragment.onPause resets it to an empty
        // string.
        DataHolder.getInstance().cid = userObj != null ? userObj.getId() : cid;
        if (userObj != null)
            getMainActivity().setTitle(userObj.getName());


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // On a malformed URL the exception is swallowed and mSocket stays null.
            mSocket = IO.socket(AppConstants.socketUrl);

        } catch (URISyntaxException e) {

        }

    }

    /**
     * Socket callbacks arrive off the UI thread, so the work is posted to the activity's UI
     * thread; the event is dropped if the fragment has no activity.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {


        @Override
        public void call(final Object... args) {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {


                @Override
                public void run() {


                    JSONObject data = (JSONObject) args[0];
                    try {

                        // Expected payload is {reply: {sender_id, receiver_id, message, optional
                        // photo_url}}; a missing field throws JSONException, which is only logged.
                        JSONObject reply = data.getJSONObject("reply");
                        String sender_id, receiver_id, message;
                        sender_id = reply.getString("sender_id");
                        receiver_id = reply.getString("receiver_id");

                        // only messages sent to the current user by the open chat partner, once
                        // the partner is known (opened by cid, the message list reply sets it)
                        if (DataHolder.getInstance().getUser().getId().equalsIgnoreCase(receiver_id) &&
                                userObj != null && userObj.getId().equalsIgnoreCase(sender_id)) {
                            message = reply.getString("message");

                            String imgUrl = "";


                            // A photo URL carried by the message wins over the stored partner
                            // photo for this row.
                            if (reply.has("photo_url")) {

                                imgUrl = reply.getString("photo_url");
                                // Updating left user image.
                                updateImage(imgUrl);

                            } else {
                                imgUrl = userObj.getPhoto_url();
                            }
                            if (!checkMessage.equalsIgnoreCase(message)) {
                                // Incoming rows get an empty sender id, admin "1" and the local
                                // time in whole seconds.
                                messageData.add(new ChatUser("", message, "1", imgUrl, (System.currentTimeMillis() / 1000L) + ""));
                                chatAdapter.notifyDataSetChanged();
                                // Scrolls to the newest row.
                                chatList.setSelection(messageData.size() - 1);
                            }
                            checkMessage = message;
                            // Resets DataHolder.chno to "0", as onViewCreated does, and has the
                            // main activity refresh its hamburger.
                            DataHolder.getInstance().chno = "0";
                            getMainActivity().setHamburger();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Shows "<name> is typing" only when status is "true" and the id is the partner's. Any other
     * status clears the label to a single space, and status "true" for another id leaves the label
     * as it was.
     */
    private Emitter.Listener onTypingState = new Emitter.Listener() {


        public void call(final Object... args) {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    if (userObj != null) {
                        JSONObject data = (JSONObject) args[0];
                        try {
                            if (data.getString("status").equalsIgnoreCase("true")) {
                                if (data.getString("id").equalsIgnoreCase(userObj.getId()))
                                    tvTyping.setText(userObj.getName() + " is typing");
                            } else {
                                tvTyping.setText(" ");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }
    };

    /**
     * Sets the image URL on every partner row (admin "1") of data. The static isupdate guard lets
     * this happen only once per process, and no adapter refresh is done here, so the change shows
     * on the next notify.
     */
    private void updateImage(String imgurl) {

        if (!isupdate) {
            isupdate = true;
            int size = data.size();
            for (int i = 0; i < size; i++) {
                if (data.get(i).getAdmin().equalsIgnoreCase("1")) {
                    data.get(i).setImgUrl(imgurl);
                }

            }

        }

    }

    @Override
    public void reloadView() {
        Message message = DataHolder.getInstance().message;
    }

    /**
     * The reply object is not read; the history is taken from DataHolder.allMessage.
     */
    @Override
    public void responseFromServer(WebResponse responseObj) {
        // A reply that comes after the screen was closed is dropped.
        if (getActivity() == null)
            return;


        if (DataHolder.getInstance().allMessage != null) {

            if (DataHolder.getInstance().allMessage.getUser() != null) {

                // The first user in the reply is taken as the partner; when the chat was opened by
                // id, this is where userObj and the title get set.
                userFriend = DataHolder.getInstance().allMessage.getUser().get(0);
                if (userObj == null) {
                    userObj = userFriend;

                    getMainActivity().setTitle(userFriend.getUser_name());
                }

                // Only chats opened by id reload both avatars here, with the "dnd" key.
                if (!Utils.isEmptyOrNull(cid) && !cid.equalsIgnoreCase("")) {
                    setImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this),
                            Utils.getImage(userObj.getPhoto_url(), "dnd", this));
                }

            }


            // An empty or missing result list leaves data as it was; otherwise data is rebuilt
            // from scratch, so repeated replies don't duplicate rows.
            if (DataHolder.getInstance().allMessage.getResult() != null) {
                if (DataHolder.getInstance().allMessage.getResult().size() != 0) {
                    data.clear();
                    for (int i = 0; i < DataHolder.getInstance().allMessage.getResult().size(); i++) {
                        // Rows whose sender is the current user become admin "0"; all others are
                        // partner rows.
                        if (DataHolder.getInstance().getUser().getId().
                                equalsIgnoreCase(DataHolder.getInstance().allMessage.getResult().get(i).getSender_id())) {
                            data.add(new ChatUser(DataHolder.getInstance().allMessage.getResult().get(i).getMessage(), "0", String.valueOf(DataHolder.getInstance().allMessage.getResult().get(i).getCreated_at())));
                        } else {
                            // The partner photo is attached only when it is non-empty and does not
                            // end in "image/"; for example, a URL ending in "image/" with no file
                            // name gives a row without an image URL.
                            if (userObj != null && userObj.getPhoto_url() != null && !userObj.getPhoto_url().equalsIgnoreCase("") && !userObj.getPhoto_url().endsWith("image/")) {


                                data.add(new ChatUser(DataHolder.getInstance().allMessage.getResult().get(i).getSender_id(),
                                        DataHolder.getInstance().allMessage.getResult().get(i).getMessage(), "1", userObj.getPhoto_url(), String.valueOf(DataHolder.getInstance().allMessage.getResult().get(i).getCreated_at())));
                            } else
                                data.add(new ChatUser(DataHolder.getInstance().allMessage.getResult().get(i).getMessage(), "1", String.valueOf(DataHolder.getInstance().allMessage.getResult().get(i).getCreated_at())));
                        }

                    }
                }
            }
            // Nothing is pushed to the list when there are no rows, so the screen keeps its
            // current content.
            if (data.size() != 0) {
                mdata = new ArrayList<>();
                mdata.addAll(data);

                setMessageData(mdata);
            }
        }
    }

    /**
     * Image callback: the path is ignored, and both avatars are fetched again before the list is
     * redrawn on the UI thread.
     */
    @Override
    public void ImageDelegate(String path) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", ChatFragment.this),
                        Utils.getImage(userObj.getPhoto_url(), "userImg", ChatFragment.this));

                chatAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void responseFromServer(ArrayListWebResponse responseObj) {

    }

    @Override
    public void getAllMessage(String userId, String chatId) {

        if (userObj != null) {
            try {
                // The returned image is discarded here.
                Utils.getImage(userObj.getPhoto_url(), "userImage", this);

                // With a known partner, the history is fetched by the two user ids; otherwise it
                // is fetched by chat id. Both replies come back through responseFromServer.
                DataCenter.getInstance().getMessage(ChatFragment.this, userId, userObj.getId());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            DataCenter.getInstance().getMessagebyCid(ChatFragment.this, chatId);
        }
    }

    @Override
    public void isTyping(boolean isTyping) {
        if (userObj != null) {
            try {

                // Built as lenient JSON with unquoted keys and values, which org.json accepts:
                // partner id 42, typing true and user 7 give
                // {"id":42,"t":1,"isTyping":true,"user_id":7}, where numeric-looking ids become
                // numbers. Nothing is sent until userObj is known.
                String user_typing_state = " { id:" + userObj.getId() + "," +
                        "t:1," +
                        "isTyping:" + isTyping + "," +
                        "user_id: " + DataHolder.getInstance().getUser().getId() + "}";

                try {
                    JSONObject obj = new JSONObject(user_typing_state);
                    mSocket.emit(AppConstants.user_typing_state, obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void sendMessage(String messageText) {
        // The row is shown before the server call, with admin "0" and the time in seconds. The
        // timestamp sent to the server is read again a moment later, so the two can differ by a
        // second.
        long now = System.currentTimeMillis() / 1000L;
        ChatUser m = new ChatUser(messageText.trim(), "0", String.valueOf(now));
        m.setName(DataHolder.getInstance().getUser().getUser_name());
        messageData.add(m);
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(messageData.size() - 1);
        // Tells the partner that typing has stopped once the message is out.
        isTyping(false);


        // Opened by cid, the partner's id is cid until the message list reply sets userObj.
        DataCenter.getInstance().sendMessage(ChatFragment.this, DataHolder.getInstance().getUser().getId(), messageText,
                userObj != null ? userObj.getId() : cid, DataHolder.getInstance().getUser().getPhoto_url(),
                String.valueOf(System.currentTimeMillis() / 1000L));

    }

    @Override
    public String getChatType() {
        // setChatTemplateFields builds the adapter with this type.
        return "chat";
    }

    /**
     * A reconnect starts a new session on the server, so the user id is sent again on each connect.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                mSocket.emit(AppConstants.set_user_id, new JSONObject("{ id:" + DataHolder.getInstance().getUser().getId() + "  }"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Listeners are registered before connect, so events that come right after connecting are not
     * missed. onDestroy removes them and disconnects.
     */
    private void socketSetup() {

        // Sent before connect here, and sent again by onConnect once the connection is up; keys
        // are unquoted, which org.json accepts.
        String user_summary = "{ " +
                "id:" + DataHolder.getInstance().getUser().getId() + "  }"; //OUTGOING EVENT

        try {
            JSONObject obj = new JSONObject(user_summary);
            mSocket.emit(AppConstants.set_user_id, obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSocket.on(AppConstants.isprivate, onNewMessage);
        mSocket.on(AppConstants.typing_state, onTypingState);
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same three listeners that socketSetup added, then closes the connection.
        mSocket.off(AppConstants.isprivate, onNewMessage);
        mSocket.off(AppConstants.typing_state, onTypingState);
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.disconnect();
    }

}
