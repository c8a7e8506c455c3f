/*
 * Handles incoming GCM pushes for a logged-in user: it caches the alert text and contact counters
 * in static fields, updates the launcher badge from those counters, then routes by the "t" type.
 * Types 1 and 2 go to a chat check that may broadcast or notify, type 3 broadcasts "notification"
 * locally, and any other type broadcasts "push" and posts a system notification. The static buffer
 * and counter persist across pushes until resetParam clears them, while resetContactRequest and
 * resetContactList clear the counters.
 */
package com.lorsavex.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lorsavex.androidapp.R;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorsavex.activities.DockActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.fragments.ChatFragment;
import com.lorsavex.fragments.GroupChatFragment;
import com.lorsavex.helpers.BadgeUtils;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.Utils;

public class GCMPushReceiverService extends GcmListenerService {


    private BasePreferenceHelper preferenceHelper;
    /**
     * Set elsewhere; while it is null, chat pushes of type 1 and 2 produce neither a broadcast nor
     * a notification.
     */
    public static DockActivity dockActivity;
    public Context context = this;

    /**
     * Alert texts in arrival order, indexed by count; created with 100 slots on the first push and
     * shared across service instances.
     */
    public static String[] message;
    /**
     * Number of system notifications posted since the last resetParam, which is also the next free
     * slot in message.
     */
    public static int count = 0;
    /**
     * Raw CRNO and CLNO values from the latest push, set to null when "0" so setBadge skips them.
     */
    public static String Contact_Request;
    public static String Contact_List;
    public String pushType;


    @Override
    public void onMessageReceived(String from, Bundle data) {

        preferenceHelper = new BasePreferenceHelper(context);
        // Pushes are ignored entirely while logged out, leaving all static state unchanged.
        if (!preferenceHelper.getLoginStatus())
            return;

        if (GCMPushReceiverService.message == null)
            GCMPushReceiverService.message = new String[100];


        // Once count reaches 100 the alert is no longer stored, but the notification text still
        // switches to "99+".
        if (count >= 0 && count < GCMPushReceiverService.message.length)
            GCMPushReceiverService.message[count] = data.getString("alert");

        GCMPushReceiverService.Contact_Request = data.getString(("CRNO"));
        GCMPushReceiverService.Contact_List = data.getString(("CLNO"));
        DataHolder.getInstance().chno = data.getString("CHNO");
        pushType = data.getString("t");
        data.getString("sid");


        // Must run before setBadge, which relies on "0" counters already being null.
        CheckForNull();
        setBadge(getApplicationContext());
        if (pushType.equalsIgnoreCase("1") || pushType.equalsIgnoreCase("2")) {

            CheckCurrentFragment(data);

        } else if (pushType.equalsIgnoreCase("3")) {
            Intent intent = new Intent("notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", pushType);
            intent.putExtra("cid", data.getString("sid"));
            intent.putExtra("message", data.getString("alert"));


            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }
        else{
            Intent intent = new Intent("push");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            SendNotification(GCMPushReceiverService.message);
        }

    }


    private void CheckCurrentFragment(Bundle data) {
        boolean isfragVisible = false;


        if (dockActivity != null) {

            // Only the fragment matching the push type is checked; isfragVisible stays false if
            // that fragment is absent or hidden.
            if (data.getString("t").equalsIgnoreCase("1")) {
                ChatFragment frag = (ChatFragment) dockActivity.getSupportFragmentManager().findFragmentByTag("ChatFragment");

                if (frag != null && frag.isVisible()) {

                    isfragVisible = Utils.isOnMessageScreen(data.getString("sid"));
                }

            } else if (data.getString("t").equalsIgnoreCase("2")) {
                GroupChatFragment frag = (GroupChatFragment) dockActivity.getSupportFragmentManager().findFragmentByTag("GroupChatFragment");
                if (frag != null && frag.isVisible()) {

                    isfragVisible = Utils.isOnMessageScreen(data.getString("sid"));
                }

            }

            // An empty sid means no specific conversation, so a system notification is posted
            // instead of a broadcast; otherwise the broadcast is suppressed when the user is
            // already viewing that conversation.
            if (data.getString("sid").equalsIgnoreCase("")) {
                SendNotification(GCMPushReceiverService.message);
            } else {
                if (!isfragVisible) {
                    Intent intent = new Intent("notification");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", pushType);
                    intent.putExtra("cid", data.getString("sid"));
                    intent.putExtra("message", data.getString("alert"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }


    }

    private void CheckForNull() {
        if (GCMPushReceiverService.Contact_List.equalsIgnoreCase("0") && GCMPushReceiverService.Contact_Request.equalsIgnoreCase("0")) {
            GCMPushReceiverService.Contact_List = null;
            GCMPushReceiverService.Contact_Request = null;
        } else if (GCMPushReceiverService.Contact_Request.equalsIgnoreCase("0")) {
            GCMPushReceiverService.Contact_Request = null;
        } else if (GCMPushReceiverService.Contact_List.equalsIgnoreCase("0")) {
            GCMPushReceiverService.Contact_List = null;
        }
    }

    /**
     * Example: CRNO "2" and CLNO "3" give a badge of 5; CRNO "0" and CLNO "4" give 4 because the
     * request counter was nulled.
     */
    public void setBadge(Context context) {
        int iCount = 0;
        if (GCMPushReceiverService.Contact_Request == null && GCMPushReceiverService.Contact_List == null) {
            iCount = 0;
        } else if (GCMPushReceiverService.Contact_Request == null) {
            iCount = parseCount(GCMPushReceiverService.Contact_List);
        } else if (GCMPushReceiverService.Contact_List == null) {
            iCount = parseCount(GCMPushReceiverService.Contact_Request);
        } else {
            iCount = parseCount(GCMPushReceiverService.Contact_Request) + parseCount(GCMPushReceiverService.Contact_List);
        }
        BadgeUtils.setBadge(context, iCount);
    }

    /**
     * Non-numeric counters count as 0 rather than failing the whole push.
     */
    private static int parseCount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    public static void resetParam() {
        GCMPushReceiverService.message = null;
        GCMPushReceiverService.count = 0;
    }

    public static void resetContactRequest() {
        GCMPushReceiverService.Contact_Request = null;
    }

    public static void resetContactList() {
        GCMPushReceiverService.Contact_List = null;
    }

    // Creating notification
    private void SendNotification(String[] messages) {
        String finalMessage;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The activity receives the whole alert buffer plus the count as it was before this push
        // is added.
        intent.putExtra("message", GCMPushReceiverService.message);

        intent.putExtra("count", GCMPushReceiverService.count);
        GCMPushReceiverService.count += 1;
        // Example: the first push is stored at index 0, count becomes 1 and its own alert is
        // shown; the second goes to index 1 and shows "2 Notifications received".
        if (GCMPushReceiverService.count == 1)
            finalMessage = messages[0];
        else if (GCMPushReceiverService.count >= 100)
            finalMessage = "99+ Notifications received";
        else
            finalMessage = String.valueOf(GCMPushReceiverService.count) + " Notifications received";
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("i-Card")
                .setContentText(finalMessage)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 1 makes each notification replace the previous one, which is why the text
        // shows a running total.
        notificationManager.notify(1, notificationBuilder.build());
    }


}
