/*
 * Shows one group's chat: it loads the message history through DataCenter, keeps a socket.io
 * connection joined to the group's room for live messages and typing state, and sends the user's
 * own messages. It can start from a full GroupMember or from only a group id; in the id case,
 * setup waits until responseFromServer(ArrayListWebResponse) finds the group in DataHolder. The
 * socket is built in onAttach, joined in socketSetup, joined again in onConnect and released in
 * onDestroy. History replies go to responseFromServer(WebResponse), which rebuilds the list from
 * DataHolder.allMessage and hands a copy to the chat template, while live and sent messages are
 * appended to messageData directly.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.ChatUser;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.LocalChatPerson;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatFragment extends ChatTemplateFragment implements View.OnClickListener, WebRequestInterface, ChatInterface,ImageDelegate {

    /**
     * Group whose id and member list drive the socket room, the history request and name lookups.
     * It is null in the id path until the group arrives through DataHolder, and socketSetup,
     * loadMemberImages and getAllMessage(…, null) dereference it.
     */
    private GroupMember grp;
    /**
     * Cache consulted while rebuilding history: a member found here lends its stored URL to the
     * ChatUser, and one not found gets a ChatUser without one.
     */
    private List<LocalChatPerson> localList;
    /**
     * History built by responseFromServer(WebResponse); it is cleared and refilled only when the
     * server returns at least one message.
     */
    private List<ChatUser> data;
    /**
     * Copy of data handed to setMessageData, so a later data.clear() does not empty the list the
     * template was given.
     */
    private List<Object> mdata;
    private Map<String,Bitmap> memberImages;
    /**
     * Non-null only for a fragment made from an id. It is set to null once the group is loaded, so
     * later calls take the grp-based path.
     */
    private String g_id;
    private boolean isInGroup=false;
    /**
     * Last "sender_id:message" key seen from the socket, used to drop a repeated delivery.
     */
    private String checkMesg = "abc";

    public static GroupChatFragment NewInstance(GroupMember grp) {
        GroupChatFragment fragment = new GroupChatFragment();
        // A retained instance keeps its fields across configuration changes, and its onCreate and
        // onDestroy do not run again then, so the socket stays connected and grp is kept when the
        // view is rebuilt.
        fragment.setRetainInstance(true);
        fragment.grp = grp;
        return fragment;
    }
    /**
     * Id-only variant: grp stays null, so onCreate and onViewCreated skip setup until the group
     * arrives.
     */
    public static GroupChatFragment NewInstance(String g_id) {
        GroupChatFragment fragment = new GroupChatFragment();
        fragment.setRetainInstance(true);
        fragment.g_id = g_id;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for both paths: with g_id null it fetches messages by grp id, otherwise by the
        // given id, whose reply supplies the group.
        getAllMessage("", g_id);

        if (g_id == null) {
            InitializeVariable();

            setChatTemplateFields(this);
            setKeys("admin", "message", "createdAt");
            loadMemberImages();
            // Utils.getImage gets this fragment as the ImageDelegate; the null checks in
            // loadMemberImages show it can return null before a bitmap is ready, and the later
            // ImageDelegate call fills the gap.
            setGroupImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this), memberImages);
            setUI();
        }
    }
    /**
     * This reads isInGroup, so it must run after loadMemberImages. The flag is true only when the
     * current user is among the members; otherwise the input is hidden and tvNotSend is shown.
     */
    private void setUI(){
        if(!isInGroup){
            TextView notSend=(TextView)parentView.findViewById(R.id.tvNotSend);
            tvSendBtn.setVisibility(View.GONE);
            etMessage.setVisibility(View.GONE);
            notSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps member id to avatar bitmap, leaving out the current user and any image not loaded yet.
     * ImageDelegate reruns this as images load and hands the new map to the adapter. isInGroup
     * is only ever set to true here, never reset.
     */
    private void loadMemberImages() {
        int len = grp.getUsers().size();
        memberImages = new HashMap<>();
        for (int i = 0; i < len; i++) {
            Bitmap bmp = Utils.getImage(grp.getUsers().get(i).getPhoto_url(), "userImg", this);
            // Ids are compared case-insensitively, here and in every other sender match in this
            // class.
            if(bmp!=null&&!grp.getUsers().get(i).getId().equalsIgnoreCase(DataHolder.getInstance().getUser().getId()))
                memberImages.put(grp.getUsers().get(i).getId(), bmp);
            if(grp.getUsers().get(i).getId().equalsIgnoreCase(DataHolder.getInstance().getUser().getId()))
                isInGroup=true;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already created mSocket by this point. In the id path grp is still null, so
        // joining waits for responseFromServer(ArrayListWebResponse).
        if (g_id == null)
            socketSetup();
    }

    private void InitializeVariable() {
        // Recreated on each setup, so a second group load discards earlier history and cache.
        localList = new ArrayList<>();
        data = new ArrayList<>();
        mdata = new ArrayList<>();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Records the open chat's id in the shared DataHolder: the group's id once known, else the
        // id the fragment was created with.
        DataHolder.getInstance().cid = grp != null ? grp.getId() : g_id;

        if (grp != null)
            getMainActivity().setTitle(grp.getTitle());
    }
    @Override
    public void reloadView() {
        Message message = DataHolder.getInstance().message;
    }

    @Override
    public void responseFromServer(WebResponse response) {

        // Each level is checked for null first; if any is missing, nothing is redrawn at all.
        if (DataHolder.getInstance().allMessage != null) {
            if (DataHolder.getInstance().allMessage.getResult() != null) {
                if (DataHolder.getInstance().allMessage.getResult().size() != 0) {
                    data.clear();
                    for (int j = 0; j < DataHolder.getInstance().allMessage.getResult().size(); j++) {
                        // Messages from the current user become type "0" with the user's own name.
                        // Any other sender is looked up among the group members, and a sender not
                        // found there is dropped. For example, three results from the user, from
                        // member B and from an unknown id leave two entries in data.
                        if (DataHolder.getInstance().getUser().getId().equalsIgnoreCase(DataHolder.getInstance().allMessage.getResult().get(j).getSender_id())) {
                            ChatUser m = ChatUser.NewInstance(DataHolder.getInstance().allMessage.getResult().get(j).getSender_id(), DataHolder.getInstance().allMessage.getResult().get(j).getMessage(), "0", String.valueOf(DataHolder.getInstance().allMessage.getResult().get(j).getCreated_at()));
                            m.setName(DataHolder.getInstance().getUser().getName());
                            data.add(m);
                        } else {
                            // No break follows a match, so two members sharing the sender's id
                            // would each add a copy of the message.
                            for (int i = 0; i < grp.getUsers().size(); i++) {
                                if (grp.getUsers().get(i).getId().equalsIgnoreCase(DataHolder.getInstance().allMessage.getResult().get(j).getSender_id())) {
                                    boolean inUser = false;
                                    int n = 0;
                                    // Finds the member in localList to reuse its stored URL; the
                                    // four-argument NewInstance fallback below builds the entry
                                    // without one.
                                    for (n = 0; n < localList.size(); n++) {
                                        if (localList.get(n).getId().equalsIgnoreCase(grp.getUsers().get(i).getId())) {
                                            ChatUser m = new ChatUser(grp.getUsers().get(i).getId(), DataHolder.getInstance().allMessage.getResult().get(j).getMessage(), "1", localList.get(n).getUrl(), String.valueOf(DataHolder.getInstance().allMessage.getResult().get(j).getCreated_at()));
                                            m.setName(grp.getUsers().get(i).getName());
                                            data.add(m);
                                            inUser = true;
                                            break;
                                        }
                                    }
                                    if (!inUser) {
                                        ChatUser m = ChatUser.NewInstance(grp.getUsers().get(i).getId(), DataHolder.getInstance().allMessage.getResult().get(j).getMessage(), "1", String.valueOf(DataHolder.getInstance().allMessage.getResult().get(j).getCreated_at()));
                                        m.setName(grp.getUsers().get(i).getName());
                                        data.add(m);
                                    }
                                }
                            }

                        }
                    }

                }

                // Runs even when the result list is empty; in that case data was not cleared, so
                // the old list stays on screen.
                chatAdapter.notifyDataSetChanged();
                // An empty history is not handed on, which leaves whatever setMessageData last
                // received in place.
                if(data.size()!=0){
                    mdata=new ArrayList<>();
                    mdata.addAll(data);
                    setMessageData(mdata);
                }
            }
        }

    }

    @Override
    public void responseFromServer(ArrayListWebResponse response) {

        // The order matters. socketSetup needs grp. g_id is nulled so getAllMessage fetches
        // messages by grp id. The lists must exist before that response returns. setUI follows
        // loadMemberImages. onResume then sets the title that was skipped while grp was null. A
        // reply that comes after the screen was closed is dropped.
        if (getActivity() == null)
            return;
        grp = DataHolder.getInstance().grp;
        if (grp != null) {

            socketSetup();
            g_id=null;
            getAllMessage("", g_id);
            InitializeVariable();
            setChatTemplateFields(this);
            setKeys("admin", "message", "createdAt");
            loadMemberImages();
            setGroupImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", this), memberImages);
            setUI();
            onResume();
        }
    }

    //SOCKET----------------------------------------------------------------------------------------------------------------------
    private Socket mSocket;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Built here, before onCreate and any setup call, because socketSetup and onDestroy
            // use mSocket without creating it.
            mSocket = IO.socket(AppConstants.socketUrl);
        } catch (URISyntaxException e) {
        }
    }

    private void socketSetup() {
        // org.json accepts the unquoted key, so for a group id of 42 this parses to {"id":42}. The
        // room is joined by emitting before connect, then the listeners are registered; onConnect
        // joins it again after each reconnect. onDestroy removes them and disconnects.
        String id = "{ id:" + grp.getId() + " }";

        try {
            JSONObject json = new JSONObject(id);
            mSocket.emit(AppConstants.set_group_id, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSocket.on(AppConstants.group, onNewMessage);
        mSocket.on(AppConstants.typing_state, onTypingState);
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same three listener instances added in socketSetup, so no callback fires
        // into a destroyed fragment.
        mSocket.off(AppConstants.group, onNewMessage);
        mSocket.off(AppConstants.typing_state, onTypingState);
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.disconnect();
    }

    /**
     * Expects a payload with "status", "userid" and "name". Status is compared as the text "true",
     * so a JSON boolean true read through getString also matches.
     */
    private Emitter.Listener onTypingState = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null)
                return;
            // Socket callbacks are posted to the UI thread because they change views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        // A "true" status sent by the current user leaves the label as it is, so
                        // the user never sees themselves typing; any other status clears it to a
                        // single space.
                        if (data.getString("status").equalsIgnoreCase("true")) {
                            if (!DataHolder.getInstance().getUser().getId().equalsIgnoreCase(data.getString("userid")))
                                tvTyping.setText("" + data.getString("name") + " is typing");
                        } else {
                            tvTyping.setText(" ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null)
                return;
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same payload as in socketSetup, sent again so the room is rejoined after
                    // every connect, reconnects included.
                    String queryJSON = "{ id:" + grp.getId() + "  }";
                    try {
                        JSONObject json = new JSONObject(queryJSON);
                        mSocket.emit(AppConstants.set_group_id, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };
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
                        // A reply whose sender and text equal the last one seen in this chat,
                        // compared case-insensitively, is ignored. checkMesg starts at "abc".
                        String last = data.getJSONObject("reply").getString("sender_id") + ":" + data.getJSONObject("reply").getString("message");
                        if (!checkMesg.equalsIgnoreCase(last)) {
                            JSONObject reply = data.getJSONObject("reply");
                            String messageText = reply.getString("message");
                            checkMesg = last;
                            // Time is taken on receipt in whole seconds, not from the server; for
                            // example, 12,345,678 ms gives "12345".
                            Long tsLong = System.currentTimeMillis() / 1000;
                            String timestamp = String.valueOf(tsLong);
                            String senderId = reply.getString("sender_id");
                            // The user's own messages are skipped here because sendMessage already
                            // appended them, though checkMesg was still updated above.
                            if (!DataHolder.getInstance().getUser().getId().equalsIgnoreCase(senderId)) {
                                User usr = null;
                                for (int i = 0; i < grp.getUsers().size(); i++) {
                                    if (senderId.equalsIgnoreCase(grp.getUsers().get(i).getId())) {
                                        usr = grp.getUsers().get(i);
                                        break;
                                    }
                                }
                                // A sender who is not among the group's members is ignored.
                                if (usr != null) {
                                    ChatUser m = new ChatUser(messageText, "1", timestamp);
                                    m.setId(senderId);
                                    m.setName(usr.getName());
                                    m.setImgUrl(usr.getPhoto_url());
                                    messageData.add(m);
                                    notifyChatAdapter();
                                    // Scrolls to the newest message after it is appended.
                                    chatList.setSelection(messageData.size() - 1);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void getAllMessage(String from, String sendTo) {
        // Null selects the fetch by grp id, so grp must be set first; any other value fetches by
        // that id.
        if (sendTo == null)
            DataCenter.getInstance().getGroupMessage(this, grp.getId());
        else
            DataCenter.getInstance().getGroupMessageById(this, sendTo);
    }

    @Override
    public void isTyping(boolean mTyping) {
        // The payload actually sent is built below with JSONObject.put, which needs no quoting of
        // the name or ids.
        String typingJSON = "{ id:" + grp.getId() + ",t:2,name:" + DataHolder.getInstance().getUser().getName() + ",isTyping:" + mTyping + ",userid: " + DataHolder.getInstance().getUser().getId() + "}";
        try {
            JSONObject json = new JSONObject();
            json.put("id", grp.getId());
            json.put("t", "2");
            json.put("name", DataHolder.getInstance().getUser().getName());
            json.put("isTyping", mTyping);
            json.put("userid", DataHolder.getInstance().getUser().getId());

            mSocket.emit(AppConstants.user_typing_state, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(String mMessage) {
        // Whole seconds, matching the timestamps made in onNewMessage.
        Long tsLong = System.currentTimeMillis() / 1000;
        String timestamp = tsLong.toString();
        // Appended at once as type "0" before the server request is sent; no id is set on this
        // entry.
        ChatUser m=new ChatUser(mMessage,"0",timestamp);
        m.setName(DataHolder.getInstance().getUser().getName());
        messageData.add(m);
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(messageData.size() - 1);
        // Tells the other members this user stopped typing before the message goes out.
        isTyping(false);
        // Sent through the REST layer, not the socket; the echo that comes back on the socket is
        // skipped in onNewMessage because the sender is the current user.
        DataCenter.getInstance().sendGroupMessage(this, DataHolder.getInstance().getUser().getId(), mMessage, grp.getId());
    }

    @Override
    public void ImageDelegate(String name) {
        // Called as each image loads: the map is rebuilt, then handed to the adapter, which is
        // refreshed on the UI thread.
        if (getActivity() == null)
            return;
        loadMemberImages();
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The user's own image is fetched again on each call, so it is picked up once it
                // has loaded.
                chatAdapter.setGroupImages(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImg", GroupChatFragment.this), memberImages);
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public String getChatType() {
        // The same literal is returned on every call; no state is read.
        return "groupz";
    }
}
