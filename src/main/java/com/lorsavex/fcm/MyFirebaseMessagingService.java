/*
 * Handles incoming push messages for a logged-in user and keeps its running state in static fields
 * that outlive any single message. Each alert is stored in the shared message array at index
 * count, and the CRNO and CLNO values feed the launcher badge. The type field "t" picks the route:
 * types "1" and "2" go through CheckCurrentFragment, type "3" is rebroadcast locally as
 * "notification", and any other type broadcasts "push" and posts a system notification. Only
 * SendNotification advances count; resetParam, resetContactRequest and resetContactList let other
 * code clear the shared state.
 */
package com.lorsavex.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsavex.activities.DockActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fragments.ChatFragment;
import com.lorsavex.fragments.GroupChatFragment;
import com.lorsavex.helpers.BadgeUtils;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.Utils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Number of system notifications posted by SendNotification since the last resetParam; it is
     * also the index where onMessageReceived stores the next alert.
     */
    public static int count = 0;
    /**
     * Alerts collected since the last resetParam. The array is created with 100 slots on first
     * use, and alerts that arrive once count reaches 100 are not stored.
     */
    public static String[] message = null;
    /**
     * Latest CRNO and CLNO values, with "0" turned into null by CheckForNull; setBadge adds them
     * together for the badge.
     */
    public static String Contact_Request , Contact_List;
    /**
     * Assigned from outside this class; while it is null, CheckCurrentFragment posts a system
     * notification for every chat push instead of broadcasting in-app.
     */
    public static DockActivity dockActivity;
    public Context context = this;
    private BasePreferenceHelper preferenceHelper;
    public String pushType;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v("onMessageReceived", "1");

        Map<String, String> params = remoteMessage.getData();
        preferenceHelper = new BasePreferenceHelper(context);
        // For a logged-out user the message is dropped: no badge update, no broadcast and no
        // notification.
        if (preferenceHelper.getLoginStatus()) {
            Log.v("onMessageReceived", "2");
            if (message == null) {
                message = new String[100];
            }
            // The slot stays the same until count moves. Pushes that end in a broadcast rather
            // than SendNotification leave count unchanged, so the next alert overwrites the same
            // slot. Example: at count 0 the alert goes to message[0]; after SendNotification,
            // count is 1 and the next alert goes to message[1].
            if (count < message.length) {
                message[count] = params.get("alert");
            }
            Contact_Request = params.get("CRNO");
            Contact_List = params.get("CLNO");
            // CHNO is only passed on to DataHolder; it takes no part in the badge count here.
            DataHolder.getInstance().chno = params.get("CHNO");
            pushType = params.get("t");
            String sourceId = params.get("sid");
            // Must run before setBadge, which parses only the non-null values that remain once
            // every "0" has become null.
            CheckForNull();
            setBadge(getApplicationContext());
            if (pushType.equalsIgnoreCase("1") || pushType.equalsIgnoreCase("2")) {
                Log.v("onMessageReceived", "3");
                CheckCurrentFragment(params);
            } else if (pushType.equalsIgnoreCase("3")) {
                Intent intent = new Intent("notification");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", pushType);
                // As on the chat path, "sid" goes under the "cid" extra.
                intent.putExtra("cid", params.get("sid"));
                intent.putExtra("message", params.get("alert"));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else {
                Log.v("onMessageReceived", "4");
                Intent intent = new Intent("push");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                SendNotification(message);
            }
        }
        Log.v("onMessageReceived", "5");
    }

    /**
     * Chooses between an in-app broadcast and a system notification for chat pushes.
     * isCurrentScreen becomes true only when the fragment for that type is found by tag, is
     * visible, and Utils.isOnMessageScreen accepts the sender id; in that case nothing is sent at
     * all.
     */
    private void CheckCurrentFragment(Map<String, String> params) {
        Log.v("onMessageReceived", "6");
        if (dockActivity != null) {
            Log.v("onMessageReceived", "7");
            boolean isCurrentScreen = false;

            if (params.get("t").equalsIgnoreCase("1")) {
                Log.v("onMessageReceived", "8");
                ChatFragment chatFragment = (ChatFragment) dockActivity.getSupportFragmentManager()
                        .findFragmentByTag("ChatFragment");
                if (chatFragment != null) {
                    if (chatFragment.isVisible()) {
                        isCurrentScreen = Utils.isOnMessageScreen(params.get("sid"));

                    }
                }
            } else if (params.get("t").equalsIgnoreCase("2")) {
                GroupChatFragment groupChatFragment = (GroupChatFragment) dockActivity.getSupportFragmentManager()
                        .findFragmentByTag("GroupChatFragment");
                if (groupChatFragment != null) {
                    if (groupChatFragment.isVisible()) {
                        isCurrentScreen = Utils.isOnMessageScreen(params.get("sid"));
                    }
                }
            }
            // An empty sender id overrides the screen check and always posts a system
            // notification.
            if(params.get("sid").equalsIgnoreCase("")){
                SendNotification(message);
            }else if (!isCurrentScreen) {
                Log.v("onMessageReceived", "9");
                Intent intent = new Intent("notification");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", pushType);
                intent.putExtra("cid", params.get("sid"));
                intent.putExtra("message", params.get("alert"));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

        } else {
            SendNotification(message);

        }
        Log.v("onMessageReceived", "10");
    }

    /**
     * Every count equal to "0" becomes null. Example: CRNO "0" with CLNO "3" leaves only
     * Contact_List set, and "0" with "0" clears both.
     */
    private void CheckForNull() {
        if (Contact_List.equalsIgnoreCase("0") && Contact_Request.equalsIgnoreCase("0")) {
            Contact_List = null;
            Contact_Request = null;
        } else if (Contact_Request.equalsIgnoreCase("0")) {
            Contact_Request = null;
        } else if (Contact_List.equalsIgnoreCase("0")) {
            Contact_List = null;
        }
    }

    /**
     * Adds up whichever counts are non-null and hands the total to BadgeUtils; when both are null
     * the total is 0. Example: CRNO "2" and CLNO "3" give 5, while CRNO "0" and CLNO "3" give 3
     * after CheckForNull.
     */
    public void setBadge(Context context) {
        int badgeCount = 0;

        if (Contact_Request!=null || Contact_List!=null) {
            if (Contact_Request == null) {
                badgeCount = Integer.parseInt(Contact_List);
            } else if (Contact_List == null) {

                badgeCount = Integer.parseInt(Contact_Request);
            } else {
                badgeCount = Integer.parseInt(Contact_Request) + Integer.parseInt(Contact_List);
            }
        }
        BadgeUtils.setBadge(context, badgeCount);
    }

    /**
     * Empties the stored alerts and restarts the count, so the next notification again shows a
     * single alert's text.
     */
    public static void resetParam() {
        message = null;
        count = 0;
    }

    /**
     * These reset methods clear only the static field and do not call setBadge themselves.
     */
    public static void resetContactRequest() {
        Contact_Request = null;
    }

    public static void resetContactList() {
        Contact_List = null;
    }

    /**
     * The text is chosen from the static count, not from the parameter. The first notification
     * shows messages[0], the 100th and later show "99+", and count 4 gives "4 Notifications received".
     */
    private void SendNotification(String[] messages) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The count extra holds the value from before the increment below, for example 0 on the
        // first notification, while the text uses the value after it.
        intent.putExtra("message", MyFirebaseMessagingService.message);
        intent.putExtra("count", MyFirebaseMessagingService.count);
        MyFirebaseMessagingService.count++;

        String text;
        // From 100 on, "99+" is shown instead of the plain number.
        if (MyFirebaseMessagingService.count == 1) {
            text = messages[0];
        } else if (MyFirebaseMessagingService.count >= 100) {
            text = "99+ Notifications received";
        } else {
            text = String.valueOf(MyFirebaseMessagingService.count) + " Notifications received";
        }
        // With FLAG_ONE_SHOT the pending intent can be used only once; request code 0 is shared
        // with sendMyNotification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("i-Card")
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id is always 0, each notification replaces the one already shown, and the
        // running count in the text stands for the earlier ones.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Posts a notification with the given title and text that opens MainActivity without extras.
     * It uses the same channel and the same id 0 as SendNotification, so the two replace each
     * other.
     */
    private void sendMyNotification(String title, String text) {


        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0, notificationBuilder.build());

    }

}
