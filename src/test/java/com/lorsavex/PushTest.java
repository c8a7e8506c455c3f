/*
 * Tests what the app does with pushes from FCM and GCM, with the launcher badge and with push
 * tokens. push starts a push service with the data as intent extras, as delivery does, and the
 * tests then read the alert, notification, drawer icon or broadcast that follows. A push carries a
 * type "t", an id "sid", the text "alert" and the counters CRNO, CLNO and CHNO. Static state is
 * reset by hand before the steps that read it: DataHolder fields, SignInActivity's badge fields,
 * AppConstants.deviceToken and MyFirebaseMessagingService's lists. The token test follows the FCM
 * and GCM tokens into signup and login, then reads the device list the server kept.
 */
package com.lorsavex;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorsavex.GCM.GCMPushReceiverService;
import com.lorsavex.GCM.GCMRegistrationIntentService;
import com.lorsavex.GCM.GCMTokenRefreshListenerService;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.activities.SignUpIndividualActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.entities.User;
import com.lorsavex.fcm.MyFirebaseInstanceIDService;
import com.lorsavex.fcm.MyFirebaseMessagingService;
import com.lorsavex.fragments.ChatFragment;
import com.lorsavex.fragments.GroupChatFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.lorsavex.ChatTest.bubbles;
import static com.lorsavex.ChatTest.groupOf;
import static com.lorsavex.ChatTest.say;
import static com.lorsavex.GroupsTest.befriend;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes (FCM and GCM), the launcher badge and the push tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static Application app() {
        // The application of the current Robolectric environment, shared by every helper here.
        return RuntimeEnvironment.getApplication();
    }

    /** Hands a push to the app as the push service does: the service started with the data as extras. */
    static void push(Class<? extends android.app.Service> service, String... keyValues) {
        Intent data = new Intent(app(), service);
        // keyValues are read in key-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // create and then startCommand (flags 0, start id 1) start the service as delivery would.
        // idle then runs the main-thread work it posted, such as showing an alert.
        Robolectric.buildService(service, data).create().startCommand(0, 1);
        idle();
    }

    static void chatPush(Class<? extends android.app.Service> service, String type, String id, String alert) {
        // CRNO and CLNO are 0 and CHNO is 1.
        push(service, "t", type, "sid", id, "alert", alert, "CRNO", "0", "CLNO", "0", "CHNO", "1");
    }

    static SweetAlertDialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a SweetAlertDialog that is still showing.
        assertTrue(d instanceof SweetAlertDialog && d.isShowing());
        return (SweetAlertDialog) d;
    }

    /** The second button of the app's two-choice alerts: "Reply", "Send Request". */
    static void tapSecondChoice() {
        shownAlert().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
    }

    static int notifications() {
        // The number of notifications held by the shadowed NotificationManager.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    static String notificationText() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads "android.text", the text extra of the first notification posted.
        return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
    }

    static int drawerIcon(MainActivity main) {
        ImageView nav = main.findViewById(R.id.header_btn_right);
        // The drawable resource the drawer button was last set from; the tests compare it with
        // icon_setting and icon_setting_push.
        return shadowOf(nav.getDrawable()).getCreatedFromResId();
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void chatPushOffersReplyUnlessThatChatIsOpenAndNotifiesWithoutAScreen() throws Exception {
        TestServer.start();
        User me = newUser("Tess"), bob = newUser("Bob");
        // Sets up a direct message and a group message, so each chat opened from a push has a
        // bubble to wait for.
        befriend(me, bob);
        say(bob, me, "Ping " + bob.getId());
        String gid = groupOf(me, "Divers", bob);
        api().sendGroupMessage(bob.getToken(), bob.getId(), "Dive " + gid, gid, "",
                "1700000000", "Bob Tester").execute();

        // While logged out, a chat push produces no notification.
        new BasePreferenceHelper(app()).setLoginStatus(false);
        chatPush(MyFirebaseMessagingService.class, "1", bob.getId(), "Bob: Ping");
        assertEquals("logged out: nothing", 0, notifications());

        // chno starts at "0" and, as checked below, is still "0" once the chat is open.
        DataHolder.getInstance().chno = "0";
        // The controller is kept so the activity can be paused later in the test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = startAs(me, screen);
        drawer(main, "Chats");
        TestServer.settle(); // a list's reply hides whatever alert the screen holds
        chatPush(MyFirebaseMessagingService.class, "1", bob.getId(), "Bob: Ping");
        // The push switches the drawer icon to icon_setting_push.
        assertEquals(R.drawable.icon_setting_push, drawerIcon(main));
        tapSecondChoice();
        assertTrue(shown(main) instanceof ChatFragment);
        // "L:" marks a bubble on the left, the other person's side.
        TestServer.idleUntil(() -> bubbles(main).contains("L:Ping " + bob.getId()));
        assertEquals("0", DataHolder.getInstance().chno);

        Dialog before = ShadowDialog.getLatestDialog();
        chatPush(MyFirebaseMessagingService.class, "1", bob.getId(), "Bob: again");
        // The same dialog instance means no new alert was shown.
        assertSame("the chat is open: no offer", before, ShadowDialog.getLatestDialog());

        drawer(main, "Group");
        TestServer.settle();
        // Type "2" is a group push, with the group id as "sid".
        chatPush(MyFirebaseMessagingService.class, "2", gid, "Bob @ Divers: Dive");
        tapSecondChoice();
        assertTrue(shown(main) instanceof GroupChatFragment);
        TestServer.idleUntil(() -> bubbles(main).contains("L:Dive " + gid));

        // Once the screen is paused, the push becomes a system notification instead of an alert.
        screen.pause();
        chatPush(MyFirebaseMessagingService.class, "1", bob.getId(), "Bob: are you there?");
        assertEquals(1, notifications());
        assertEquals("Bob: are you there?", notificationText());
    }

    @Test
    public void contactPushOffersARequestOthersNotifyCountersSetTheBadgeAlsoForGcm() throws Exception {
        TestServer.start();
        User me = newUser("Uma"), carl = newUser("Carl"), bob = newUser("Bob");
        befriend(me, bob);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity old = startAs(me, screen);
        // recreate builds a new activity; old is kept only to check that it does not react.
        MainActivity main = screen.recreate().get(); // as on rotation: only the new screen answers pushes
        idle();
        // Clears the static counters and lists that earlier pushes in the JVM may have left, so
        // the badge is counted from nothing.
        MyFirebaseMessagingService.resetContactList();
        MyFirebaseMessagingService.resetContactRequest();
        SignInActivity.BadgeCRNo = SignInActivity.BadgeCLNo = null;
        DataHolder.getInstance().chno = "0";
        // Redraws the drawer icon from the cleared counters, which gives the plain icon.
        main.setHamburger();
        assertEquals(R.drawable.icon_setting, drawerIcon(main));

        // Reads the replaced screen's private appDialog by reflection, to compare after the push.
        Object oldAlert = ReflectionHelpers.getField(old, "appDialog");
        push(MyFirebaseMessagingService.class, "t", "3", "sid", carl.getId(), "alert", "Carl Tester wants to connect",
                "CRNO", "2", "CLNO", "1", "CHNO", "0");
        // The last broadcast sent, which should be the launcher badge update.
        Intent badge = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The badge is 3 for a push with CRNO 2, CLNO 1 and CHNO 0.
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(R.drawable.icon_setting_push, drawerIcon(main));
        assertEquals("Carl Tester wants to connect", ((TextView) shownAlert().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertSame("the replaced screen answers no push", oldAlert, ReflectionHelpers.getField(old, "appDialog"));
        // The second choice sends a contact request, which must show up first in Carl's request
        // list.
        tapSecondChoice();
        waitToast("Your request has been sent.");
        assertEquals(me.getId(), api().getFriendRequests(carl.getToken()).execute().body()
                .getResult().get(0).getId());

        // Type "5" with an empty "sid" only posts a notification carrying the alert text.
        push(MyFirebaseMessagingService.class, "t", "5", "sid", "", "alert", "Your card was viewed", "CRNO", "0", "CLNO", "0", "CHNO", "0");
        assertEquals("Your card was viewed", notificationText());

        // GCM: the same offer for a chat
        Dialog before = ShadowDialog.getLatestDialog();
        chatPush(GCMPushReceiverService.class, "1", bob.getId(), "Bob via GCM");
        // A new alert is shown for the GCM chat push.
        assertNotEquals(before, shownAlert());
        tapSecondChoice();
        assertTrue(shown(main) instanceof ChatFragment);
        // DataHolder.cid holds the id of the chat that was opened.
        assertEquals("Bob's chat", bob.getId(), DataHolder.getInstance().cid);
    }

    @Test
    public void tokensAreKeptBroadcastAndSentWithSignupAndLogin() throws Exception {
        TestServer.start();
        List<String> broadcast = new ArrayList<>();
        // Collects the token from every REGISTRATION_SUCCESS local broadcast, in order.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter(AppConstants.REGISTRATION_SUCCESS));
        String fcm = FirebaseInstanceId.getInstance().getToken();

        // Cleared before each path, so each assertion proves that this path set it.
        AppConstants.deviceToken = null;
        // Starting MainActivity stores the FCM token and broadcasts it.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(fcm, AppConstants.deviceToken);
        AppConstants.deviceToken = null;
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        idle();
        assertEquals(fcm, AppConstants.deviceToken);
        // Two broadcasts of the same token: one from MainActivity and one from the instance-id
        // service.
        assertEquals(java.util.Arrays.asList(fcm, fcm), broadcast);

        // sign up: the token goes with it
        DataHolder.getInstance().countries = api().getCountries().execute().body();
        SignUpIndividualActivity signUp = Robolectric.buildActivity(SignUpIndividualActivity.class).setup().get();
        String name = "tok" + (System.nanoTime() % 1000000000L);
        // ids and values are paired by index; the mobile number is split over three fields.
        int[] ids = {R.id.txtEmail, R.id.txtUsername, R.id.txtPassword, R.id.txtCPassword, R.id.txtFirstName,
                R.id.txtLastName, R.id.txtMobile1, R.id.txtMobile2, R.id.txtMobile3};
        String[] values = {name + "@test.example", name, "secret1", "secret1", "Toke", "Tester", "555", "123", "4567"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) signUp.findViewById(ids[i])).setText(values[i]);
        }
        signUp.findViewById(R.id.btnSignUp).performClick();
        // The sign-up result is shown as a plain AlertDialog.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);

        // GCM refresh: a new token, kept and broadcast
        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(GCMTokenRefreshListenerService.class).create().startCommand(0, 1);
        Intent register = shadowOf(app()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), register.getComponent().getClassName());
        // Runs the registration service with the intent the listener started.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, register).create().startCommand(0, 1);
        // The third broadcast carries the GCM token.
        TestServer.idleUntil(() -> broadcast.size() == 3);
        String gcm = AppConstants.deviceToken;
        assertEquals(gcm, broadcast.get(2));
        assertNotEquals(fcm, gcm);

        // log in: the new token goes with it
        grantStorage();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.txtUsername)).setText(name);
        ((TextView) signIn.findViewById(R.id.txtPassword)).setText("secret1");
        signIn.findViewById(R.id.btnLogin).performClick();
        // Waits until the login has stored the new user in DataHolder.
        TestServer.idleUntil(() -> DataHolder.getInstance().getUser() != null
                && name.equals(DataHolder.getInstance().getUser().getUser_name()));
        User me = DataHolder.getInstance().getUser();
        // Asks the test server, at the base URL in the system property icard.baseUrl, for the
        // user's raw details.
        try (InputStream in = new URL(System.getProperty("icard.baseUrl") + "userdetails?token=" + me.getToken()
                + "&id=" + me.getId()).openStream()) {
            String self = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The devices field holds both tokens separated by one space: the signup's FCM token
            // first, then the login's GCM token.
            assertTrue(self, self.contains("\"devices\":\"" + fcm + " " + gcm + "\""));
        }
    }
}
