/*
 * Robolectric tests of the chats list, the private chat and the group chat, run against TestServer
 * with real socket.io clients. Helpers create users, friendships, groups and messages straight
 * through the api, so each test prepares the server side first and only then starts the app as one
 * user with startAs. bubbles and avatar read the chat ListView by asking its adapter for new row
 * views. socketOf opens another user's own socket so typing and new messages arrive live. Server
 * work is asynchronous, so most checks poll with TestServer.idleUntil instead of asserting once.
 */
package com.lorsavex;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.AllChatFragment;
import com.lorsavex.fragments.ChatFragment;
import com.lorsavex.fragments.GroupChatFragment;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.retrofit.Pojo.Message;
import com.lorsavex.fcm.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.lorsavex.GroupsTest.befriend;
import static com.lorsavex.GroupsTest.groupList;
import static com.lorsavex.PushTest.chatPush;
import static com.lorsavex.PushTest.shownAlert;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chats: the list, a private chat and a group chat, live over the socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static void say(User from, User to, String text) throws Exception {
        // Every test message carries the same fixed created_at string and an empty fifth argument;
        // only the sender, the text and the receiver differ.
        api().sendMessage(from.getToken(), from.getId(), text, to.getId(), "", "1700000000").execute();
    }

    static String groupOf(User admin, String title, User... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (User m : members) {
            // Ids are joined with a trailing comma: members with ids 7 and 9 give "7,9,".
            ids.append(m.getId()).append(',');
        }
        // Returns the new group's id from the reply, for later sends and lookups.
        return api().addGroup(admin.getToken(), ids.toString(), title).execute().body().getResult().getId();
    }

    /** A member's own socket, as its phone would hold one. */
    static Socket socketOf(User u, String event, JSONObject joined) throws Exception {
        IO.Options o = new IO.Options();
        // forceNew gives this socket its own connection instead of reusing one already open to the
        // same url.
        o.forceNew = true;
        Socket s = IO.socket(System.getProperty("icard.socketUrl"), o);
        // The join is emitted before connect; the client buffers it and sends it once connected.
        s.emit(event, joined);
        s.connect();
        return s;
    }

    /** Each message row of the chat on screen, "L:" (partner, left) or "R:" (own, right) and its text. */
    static List<String> bubbles(MainActivity main) {
        ListView list = shown(main).getView().findViewById(R.id.chatList);
        List<String> out = new ArrayList<>();
        // The adapter is null until the chat has loaded, so the loop returns an empty list then
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) { // set once the group came
            View row = list.getAdapter().getView(i, null, list);
            // Partner rows have an imgUser avatar and own rows do not, which is how the two sides
            // are told apart.
            out.add((row.findViewById(R.id.imgUser) != null ? "L:" : "R:")
                    + ((TextView) row.findViewById(R.id.tvMessage)).getText());
        }
        return out;
    }

    /** The resource the avatar of a chat row was made from; -1 for a loaded photo. */
    static int avatar(MainActivity main, int row) {
        ListView list = shown(main).getView().findViewById(R.id.chatList);
        ImageView img = list.getAdapter().getView(row, null, list).findViewById(R.id.imgUser);
        // A placeholder avatar reports its resource id, so polling until this returns -1 waits for
        // the downloaded photo.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Taps Reply on a chat push and stops as the chat opens, before its replies have come. */
    static void reply(MainActivity main, String type, String id) {
        chatPush(MyFirebaseMessagingService.class, type, id, "Bob: Hi");
        Fragment before = shown(main);
        // On a chat push the alert's cancel button carries Reply.
        shownAlert().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Runs one main-looper task at a time and stops as soon as another fragment shows, so the
        // server replies for the new chat are still pending.
        while (shown(main) == before) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static String typing(MainActivity main) {
        return ((TextView) shown(main).getView().findViewById(R.id.tvTyping)).getText().toString();
    }

    static void search(MainActivity main, String text) {
        ((EditText) shown(main).getView().findViewById(R.id.txtSearch)).setText(text);
        idle();
    }

    static void send(MainActivity main, String text) {
        ((EditText) shown(main).getView().findViewById(R.id.etMessage)).setText(text);
        shown(main).getView().findViewById(R.id.tvSend).performClick();
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void chatsListShowsPeopleAndGroupsSearchesOpensEachAndResetsTheCounter() throws Exception {
        TestServer.start();
        User me = newUser("Mia"), bob = newUser("Bob"), sven = newUser("Sven");
        befriend(me, bob);
        befriend(me, sven);
        say(sven, me, "Hi from Sven");
        say(bob, me, "Hi from Bob");
        String gid = groupOf(me, "Hikers", bob);
        api().sendGroupMessage(bob.getToken(), bob.getId(), "Trail at nine", gid, "", "1700000000", "Bob Tester").execute();
        MainActivity main = startAs(me);
        // chno is set to "2" so that opening Chats can be seen resetting it to "0".
        DataHolder.getInstance().chno = "2";
        drawer(main, "Chats");
        assertTrue(shown(main) instanceof AllChatFragment);
        assertEquals("0", DataHolder.getInstance().chno);
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Hikers Group"));
        // People come before groups, and a group's row shows its title followed by " Group", e.g.
        // "Hikers" becomes "Hikers Group".
        assertEquals("[Bob Tester, Sven Tester, Hikers Group]", rows(list(shown(main))).toString()); // each name once
        // A fresh login reports CHNO "0", so the counter was reset on the server too, not only in
        // DataHolder.
        assertEquals("0", api().doLogin(me.getUser_name(), "pw", "dev", "android", "0").execute().body().getBadge().getCHNO());

        clickRow(list(shown(main)), "Bob Tester");
        assertTrue(shown(main) instanceof ChatFragment);
        TestServer.idleUntil(() -> bubbles(main).contains("L:Hi from Bob"));
        main.onBackPressed();
        idle();
        // Going back reloads the list; waiting for the group row means both people and groups are
        // in before the search runs.
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Hikers Group"));
        search(main, "Sven");
        // The search filters rows by name, so "Sven" leaves only Sven Tester.
        assertEquals("[Sven Tester]", rows(list(shown(main))).toString());
        clickRow(list(shown(main)), "Sven Tester");
        TestServer.idleUntil(() -> bubbles(main).contains("L:Hi from Sven"));
        main.onBackPressed();
        idle();
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Hikers Group"));
        search(main, "Sven");
        // Clearing the search brings back the full list before the group row is tapped.
        search(main, "");
        clickRow(list(shown(main)), "Hikers");
        assertTrue(shown(main) instanceof GroupChatFragment);
        TestServer.idleUntil(() -> bubbles(main).contains("L:Trail at nine"));
        main.onBackPressed();
        idle();
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Hikers Group"));
        search(main, "Hik");
        clickRow(list(shown(main)), "Hikers");
        assertTrue(shown(main) instanceof GroupChatFragment); // a group found by the search
    }

    @Test
    public void serverErrorsLeaveTheChatsAndAGroupChatAsTheyAre() throws Exception {
        TestServer.start();
        User me = newUser("Eve"), bob = newUser("Bob");
        befriend(me, bob);
        String gid = groupOf(me, "Divers", bob);
        api().sendGroupMessage(bob.getToken(), bob.getId(), "Dive at ten", gid, "", "1700000000", "Bob Tester").execute();
        MainActivity main = startAs(me);
        drawer(main, "Chats");
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Divers Group"));
        // settle lets pending calls finish first, so maintenance mode only hits the requests made
        // inside the try.
        TestServer.settle();
        TestServer.maintenance(true);
        try {
            DataCenter.getInstance().getchatGroup((AllChatFragment) shown(main)); // the people came, the groups fail
            TestServer.settle();
            clickRow(list(shown(main)), "Divers"); // the group fails
            TestServer.settle();
            main.onBackPressed(); // the people fail
            TestServer.settle();
        } finally {
            // Maintenance is turned off in finally, so a failure inside the try does not leave the
            // server refusing calls.
            TestServer.maintenance(false);
        }
        // After all three failed requests, the chats list is still the fragment on screen.
        assertTrue(shown(main) instanceof AllChatFragment);
    }

    @Test
    public void privateChatShowsHistorySendsAndGetsTheFriendLive() throws Exception {
        TestServer.start();
        User me = newUser("Pia"), bob = newUser("Bob");
        befriend(me, bob);
        say(bob, me, "Hello Pia");
        say(me, bob, "Hello Bob");
        MainActivity main = startAs(me);
        drawer(main, "Chats");
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Bob Tester"));
        clickRow(list(shown(main)), "Bob Tester");
        TestServer.idleUntil(() -> bubbles(main).size() == 2);
        // History comes oldest first, with Bob's message on the left and Pia's own on the right.
        assertEquals("[L:Hello Pia, R:Hello Bob]", bubbles(main).toString());

        send(main, "Lunch today?");
        // The sent message shows at once as the third row, before the server confirms it; the poll
        // after it checks the server stored it as the third message Bob sees.
        assertEquals("R:Lunch today?", bubbles(main).get(2));
        TestServer.idleUntil(() -> {
            List<Message> all = api().getMessage(bob.getToken(), bob.getId(), me.getId()).execute().body().getResult();
            return all.size() == 3 && all.get(2).getMessage().equals("Lunch today?");
        });

        Socket bobs = socketOf(bob, "set_user_id", new JSONObject().put("id", bob.getId()));
        try {
            JSONObject typingOn = new JSONObject().put("id", me.getId()).put("t", 1).put("isTyping", true)
                    .put("user_id", bob.getId());
            // the socket joins its rooms as it connects: Bob types until Pia's screen shows it
            TestServer.idleUntil(() -> {
                bobs.emit("user_typing_state", typingOn);
                return typing(main).equals("Bob Tester is typing");
            });
            // The new message comes through the api as Bob, so it can only reach Pia's open chat
            // live over the socket.
            say(bob, me, "Sure, at noon");
            TestServer.idleUntil(() -> bubbles(main).size() == 4);
            // Bob's reply arrives as the fourth row without the chat being reopened.
            assertEquals("L:Sure, at noon", bubbles(main).get(3));
        } finally {
            bobs.disconnect();
        }
    }

    @Test
    public void groupChatShowsHistorySendsAndGetsMembersLive() throws Exception {
        TestServer.start();
        User me = newUser("Gil"), bob = newUser("Bob"), sven = newUser("Sven");
        befriend(me, bob);
        befriend(me, sven);
        byte[] png = new URL(bob.getQr_code()).openStream().readAllBytes(); // Bob's photo
        // Only photo_url is sent; every other profileUpdate field is passed as null.
        api().profileUpdate(bob.getToken(), null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                MultipartBody.Part.createFormData("photo_url", "bob.png", RequestBody.create(MediaType.parse("image/png"), png)),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null).execute();
        String gid = groupOf(me, "Rowers", bob, sven);
        api().sendGroupMessage(bob.getToken(), bob.getId(), "Boat at six", gid, "", "1700000000", "Bob Tester").execute();
        MainActivity main = startAs(me);
        drawer(main, "Group");
        TestServer.idleUntil(() -> rows(groupList(main)).toString().contains("Rowers"));
        clickRow(groupList(main), "Rowers");
        shown(main).getView().findViewById(R.id.btnMessage).performClick();
        idle();
        TestServer.idleUntil(() -> bubbles(main).contains("L:Boat at six"));
        // Waits until the avatar of Bob's row is his downloaded photo rather than a resource
        // drawable.
        TestServer.idleUntil(() -> avatar(main, 0) == -1);

        // Appending gid makes the texts unique to this test's group.
        send(main, "Bringing oars " + gid);
        assertEquals("[L:Boat at six, R:Bringing oars " + gid + "]", bubbles(main).toString());
        // Bob's view of the group now holds both messages, so the send reached the server.
        TestServer.idleUntil(() -> api().getGroupMessage(bob.getToken(), gid).execute().body().getResult().size() == 2);

        Socket bobs = socketOf(bob, "set_group_id", new JSONObject().put("id", gid));
        try {
            JSONObject typingOn = new JSONObject().put("id", gid).put("t", "2").put("name", "Bob Tester")
                    .put("isTyping", true).put("userid", bob.getId());
            TestServer.idleUntil(() -> {
                bobs.emit("user_typing_state", typingOn);
                return typing(main).equals("Bob Tester is typing");
            });
            // Sent through the api as Bob, it reaches Gil's open group chat only over the socket.
            api().sendGroupMessage(bob.getToken(), bob.getId(), "See you " + gid, gid, "", "1700000000", "Bob Tester").execute();
            TestServer.idleUntil(() -> bubbles(main).size() == 3);
            assertEquals("L:See you " + gid, bubbles(main).get(2));
            api().sendGroupMessage(sven.getToken(), sven.getId(), "See you " + gid, gid, "", "1700000000", "Sven Tester").execute();
            TestServer.idleUntil(() -> bubbles(main).size() == 4); // the same words from another member
        } finally {
            bobs.disconnect();
        }
    }

    @Test
    public void chatFromAPushMayBeLeftOrWrittenAtOnceAndAFormerMemberCannotWrite() throws Exception {
        TestServer.start();
        User me = newUser("Ada"), bob = newUser("Bob");
        befriend(me, bob);
        say(bob, me, "Ping");
        String gid = groupOf(bob, "Climbers", me);
        // Ada is removed from Bob's group before the app starts, so she opens it as a former
        // member.
        api().removeGroupUser(me.getToken(), gid, me.getId()).execute();
        MainActivity main = startAs(me);
        TestServer.settle();
        reply(main, "1", bob.getId());
        main.onBackPressed(); // before the chat has come
        TestServer.settle();
        reply(main, "1", bob.getId());
        // "Pong" goes into the private chat opened from the second push; the poll checks that the
        // server has it as the second message.
        send(main, "Pong");
        TestServer.idleUntil(() -> api().getMessage(bob.getToken(), bob.getId(), me.getId()).execute().body().getResult().size() == 2);

        reply(main, "2", gid);
        send(main, "Hi"); // before the group has come
        main.onBackPressed();
        TestServer.settle();
        reply(main, "2", gid);
        // tvNotSend becoming visible shows that a former member cannot write to this group.
        TestServer.idleUntil(() -> shown(main).getView().findViewById(R.id.tvNotSend).getVisibility() == View.VISIBLE);
        drawer(main, "Chats");
        main.onBackPressed();
        idle();
        // After going back from Chats, the shown screen keeps its message field hidden.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.etMessage).getVisibility());
    }
}
