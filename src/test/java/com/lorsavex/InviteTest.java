/*
 * End-to-end test of the invite screen. PhoneBook, registered under the contacts authority, serves
 * the phone rows set in its static cursor. After READ_CONTACTS is granted, MainActivity's Invite
 * screen reads those rows, posts them to the test server and lists the contacts who are not yet
 * registered. One listed row then opens a card whose Send Invite starts a share intent. The test
 * must fill PhoneBook.rows before the provider is registered and the activity starts.
 */
package com.lorsavex;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.ListView;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.InviteContactFragment;
import com.lorsavex.fragments.UserProfileFragment;
import com.lorsavex.retrofit.Pojo.ContactsResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lorsavex.ContactListTest.*;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite: the phone's contacts go to the server, who is left to invite is listed and invited. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @After
    public void tearDown() {
        signOut();
    }

    /** Stand-in for the phone's contacts provider: answers the phone-number query with the rows set. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so that the test can set the cursor before Robolectric creates the provider; the
         * value stays in place for later tests in the same JVM.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider was created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the phone-number URI gets rows; any other contacts query gets null and finds
            // nothing.
            return uri.equals(Phone.CONTENT_URI) ? rows : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsPostedStaleDeletedListedAndInvited() throws Exception {
        TestServer.start();
        // The modulo keeps the suffix to at most eight digits so the numbers stay phone-like. For
        // example, nanoTime 123456789012 gives "56789012".
        String n = String.valueOf(System.nanoTime() % 100000000);
        // With n = "56789012", Reg's registered number is "+1 700 56789012". His phone-book row
        // below, "170056789012", has the same digits without the plus sign and spaces, and the
        // test expects these to match.
        User me = newUser("Ivy"), reg = newUser("Reg", "Tester", "+1 700 " + n);
        // the server still holds a number that has left the phone book
        api().localContactCall(me.getToken(), new java.util.HashMap<String, String>() {{
            put("name[0]", "Old");
            put("number[0]", "701" + n);
        }}).execute();
        PhoneBook.rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        PhoneBook.rows.addRow(new Object[]{"Ann", "702" + n});
        PhoneBook.rows.addRow(new Object[]{"Reg", "1700" + n});
        // Routes content-resolver queries for the contacts authority to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        grant(Manifest.permission.READ_CONTACTS);

        MainActivity main = startAs(me);
        drawer(main, "Invite");
        Fragment invite = shown(main);
        assertTrue(invite instanceof InviteContactFragment);
        ListView list = list(invite);
        // The list should settle on Ann alone: Reg matches a registered user, and Old is not in
        // the phone book.
        TestServer.idleUntil(() -> rows(list).equals(Collections.singletonList("Ann")));
        List<String> held = new ArrayList<>();
        // The server's own record after the post holds only Ann, so the stale "Old" entry was
        // deleted and Reg is not kept.
        for (ContactsResult c : api().getLocalContacts(me.getToken()).execute().body().getResult()) {
            held.add(c.getName() + " " + c.getPhone());
        }
        assertEquals(Arrays.asList("Ann 702" + n), held);

        // a row opens the card, whose Send Invite shares the link to one's own card
        clickRow(list, "Ann");
        assertTrue(shown(main) instanceof UserProfileFragment);
        main.findViewById(R.id.layoutSendInvite).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The "address" extra carries the number the invite goes to.
        assertEquals("702" + n, sent.getStringExtra("address"));
        // The link ends with the sender's id in Base64 with no line wrap. For example, id "42"
        // encodes as "NDI=".
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/site/add/id/"
                + Base64.encodeToString(me.getId().getBytes("UTF-8"), Base64.NO_WRAP)));
    }
}
