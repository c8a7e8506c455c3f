/*
 * Robolectric tests for the contact list, contact request and blocked contact screens reached from
 * the drawer of MainActivity, each run against a fresh TestServer. Each test first builds server
 * state through the API: users from newUser, contacts through befriend, and requests or blocks. It
 * then starts MainActivity as one user and opens a screen. Because loads are asynchronous, checks
 * wait with TestServer.idleUntil or settle and then read the rows as text. Server side effects are
 * confirmed by calling the API again, as relation does. The static helpers are package-visible so
 * other test classes can reuse them.
 */
package com.lorsavex;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.BlockUsersFragment;
import com.lorsavex.fragments.ContactListFragment;
import com.lorsavex.fragments.ContactOptionsFragment;
import com.lorsavex.fragments.ContactRequestsFragment;
import com.lorsavex.fragments.UserProfileFragment;
import com.lorsavex.helpers.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import java.util.List;

import static com.lorsavex.GroupsTest.befriend;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact list, contact requests and blocked contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    // ---- helpers shared with SearchTest and QRScanTest ----

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so whatever signOut clears never
        // reaches the next test.
        signOut();
    }

    /**
     * Setting the text alone only changes the box; onEditorAction delivers the keyboard's search
     * action to the fragment's listener, and idle() runs before the caller reads rows.
     */
    static void search(Fragment f, String text) {
        EditText box = f.getView().findViewById(R.id.txtSearch);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** How the server sees other from me's side: not_friend, friend, blocked, request_sent or request_received. */
    static String relation(User me, User other) throws Exception {
        // Reads only the first result of a name search (page 1, size 25), so the caller must pass
        // a user whose name comes back first; an empty result throws IndexOutOfBoundsException.
        return api().userSearch(me.getToken(), other.getUser_name(), 25, 1, null).execute().body().getResult().get(0).getrelation_status();
    }

    /**
     * The string form lets callers test a name with contains, for example "[7Up Tester, Dave
     * Tester]".contains("Dave").
     */
    static String rowsText(Fragment f) {
        return rows(list(f)).toString();
    }

    // ---- tests ----

    @Test
    public void contactListPullsFiltersBlocksRemovesOpensAndShowsCacheOffline() throws Exception {
        TestServer.start();
        // The name 7Up begins with a digit, so it belongs under the "#" entry of the alphabet
        // index rather than under a letter.
        User me = newUser("Mia"), bob = newUser("Bob"), carl = newUser("Carl"), dave = newUser("Dave"), seven = newUser("7Up");
        // Dave is left out here so the pull below can show a contact added after the first load.
        befriend(me, bob, carl, seven);
        MainActivity main = startAs(me);
        drawer(main, "Contact List");
        Fragment contacts = shown(main);
        assertTrue(contacts instanceof ContactListFragment);
        ListView list = list(contacts);
        // Rows show the first name followed by "Tester", and the digit-led name sorts ahead of the
        // letters.
        TestServer.idleUntil(() -> rows(list).equals(Arrays.asList("7Up Tester", "Bob Tester", "Carl Tester")));

        // a pull reloads page 1 from the server
        api().addcontact(me.getToken(), dave.getId()).execute();
        ((PullToRefreshListView) contacts.getView().findViewById(R.id.contacts_list)).setRefreshing();
        // setRefreshing fires the pull listener as a finger pull would, and the wait ends only
        // once the reloaded page includes Dave.
        TestServer.idleUntil(() -> rowsText(contacts).contains("Dave"));

        // the alphabet index ("#" first) and the search box filter the rows
        ListView alphabet = contacts.getView().findViewById(R.id.alphabatList);
        // With "#" at position 0 and the letters after it, position 2 is B, so only Bob's row
        // stays.
        alphabet.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("Bob Tester"), rows(list));
        // Position 0 is "#", which keeps only names that start with a non-letter, here 7Up.
        alphabet.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("7Up Tester"), rows(list));
        ((EditText) contacts.getView().findViewById(R.id.txtSearch)).setText("car");
        // The lower-case "car" still matches Carl, so the search filter ignores case.
        assertEquals(Arrays.asList("Carl Tester"), rows(list));
        ((EditText) contacts.getView().findViewById(R.id.txtSearch)).setText("");

        // long press: Block or Remove, confirmed, and the list reloads
        for (String[] action : new String[][]{{"Bob", "0", "Contact has been blocked."}, {"Carl", "1", "Contact has been removed."}}) {
            // Each entry holds a name, the position of the chosen option (0 Block, 1 Remove) and
            // the toast expected after confirming.
            longPress(list, action[0]);
            ContactOptionsFragment options = null;
            // The options screen is looked up among the activity's fragments; if more than one
            // matched, the last would be used.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactOptionsFragment) {
                    options = (ContactOptionsFragment) f;
                }
            }
            ListView choices = options.getView().findViewById(R.id.listView);
            // A confirmation dialog opens after the choice, and its positive button performs the
            // action.
            choices.performItemClick(null, Integer.parseInt(action[1]), 0);
            idle();
            alertButton(DialogInterface.BUTTON_POSITIVE);
            waitToast(action[2]);
            // The list reloads from the server, so the check waits for the row to disappear
            // instead of asserting at once.
            TestServer.idleUntil(() -> !rowsText(contacts).contains(action[0]));
        }
        // The block is stored on the server, not only hidden in the list.
        assertEquals("blocked", relation(me, bob));

        // a row opens the card
        clickRow(list, "Dave");
        assertTrue(shown(main) instanceof UserProfileFragment);

        // without a network the cached rows show; the server's refusal leaves them
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With the token replaced, any request that still goes out is refused, which produces the
        // toast below.
        DataHolder.getInstance().setToken("expired");
        ShadowToast.reset();
        // Popping back shows the list screen again while offline. It holds 7Up and Dave, because
        // Bob was blocked and Carl removed above.
        main.getSupportFragmentManager().popBackStack();
        idle();
        waitToast("Invalid token, please log in again.");
        assertEquals(Arrays.asList("7Up Tester", "Dave Tester"), rows(list(shown(main))));
    }

    @Test
    public void serverErrorLeavesTheContactListEmpty() throws Exception {
        TestServer.start();
        MainActivity main = startAs(newUser("Uma"));
        TestServer.settle();
        // The finally block clears maintenance even if opening the screen throws, so the server is
        // not left refusing requests.
        TestServer.maintenance(true);
        try {
            drawer(main, "Contact List");
            TestServer.settle();
        } finally {
            TestServer.maintenance(false);
        }
        // No rows appear when the server fails, not even from earlier data.
        assertEquals(0, rows(list(shown(main))).size());
    }

    @Test
    public void numberIndexPassesBlankFirstNames() throws Exception {
        TestServer.start();
        User me = newUser("Ida"), seven = newUser("7Up"), blank = newUser("Blank");
        // An empty text part is sent in one field of profileUpdate, with every other field null,
        // so the Blank user's profile holds an empty value there.
        RequestBody none = RequestBody.create(MediaType.parse("text/plain"), "");
        api().profileUpdate(blank.getToken(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, none, null, null, null, null, null, null, null, null, null, null, null, null, null).execute();
        befriend(me, seven, blank);
        MainActivity main = startAs(me);
        drawer(main, "Contact List");
        ListView list = list(shown(main));
        // Both friends are listed, including the one with the emptied field.
        TestServer.idleUntil(() -> rows(list).size() == 2);
        ((ListView) shown(main).getView().findViewById(R.id.alphabatList)).performItemClick(null, 0, 0);
        // The "#" filter runs over the emptied name without failing and keeps only 7Up.
        assertEquals(Arrays.asList("7Up Tester"), rows(list));
    }

    /** A recreated activity (a language change, say) gets the list in a view of its own; a recreated options dialog just closes. */
    @Test
    public void recreatedActivityGetsNewViewsAndOptionsClose() throws Exception {
        TestServer.start();
        User me = newUser("Ola"), pia = newUser("Pia");
        befriend(me, pia);
        MainActivity main = startAs(me);
        drawer(main, "Contact List");
        TestServer.idleUntil(() -> rows(list(shown(main))).size() == 1);
        longPress(list(shown(main)), "Pia");
        // Recreating the first started controller rebuilds the activity as a configuration change
        // would, and the new instance is returned.
        MainActivity again = screens.get(0).recreate().get();
        TestServer.settle();
        // The visible fragment's view must belong to the new activity, not keep the destroyed one
        // as its context.
        assertSame(again, shown(again).getView().getContext());
        Fragment options = null;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            // Keeps the last ContactOptionsFragment present after recreation.
            options = f instanceof ContactOptionsFragment ? f : options;
        }
        ((ListView) options.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        // After choosing option 0 in the recreated options screen, that fragment is no longer
        // attached.
        assertTrue(!again.getSupportFragmentManager().getFragments().contains(options));
    }

    @Test
    public void recentContactsOpenForPushedContacts() throws Exception {
        TestServer.start();
        User me = newUser("Rita"), ned = newUser("Ned");
        // Ned adds Rita on the server while Rita has not yet signed in.
        api().addcontact(ned.getToken(), me.getId()).execute();
        MainActivity main = startAs(me);
        // The static badge count is set before the list opens, and with it the screen uses the
        // Recent Contacts heading checked below.
        SignInActivity.BadgeCLNo = "1";
        drawer(main, "Contact List");
        TestServer.idleUntil(() -> rowsText(shown(main)).contains("Ned Tester"));
        assertEquals("Recent Contacts", ((TextView) main.findViewById(R.id.txt_Heading)).getText().toString());
    }

    @Test
    public void requestsAcceptRejectAndOpenCard() throws Exception {
        TestServer.start();
        User me = newUser("Rosa"), ann = newUser("Ann"), ben = newUser("Ben"), cy = newUser("Cy");
        // Each of the three users sends Rosa a request, giving three pending rows.
        for (User o : Arrays.asList(ann, ben, cy)) {
            api().sendRequest(o.getToken(), me.getId()).execute();
        }
        MainActivity main = startAs(me);
        drawer(main, "Contact Requests");
        Fragment requests = shown(main);
        assertTrue(requests instanceof ContactRequestsFragment);
        ListView list = list(requests);
        TestServer.idleUntil(() -> rows(list).size() == 3);
        // a search reloads and keeps to the typed name
        search(requests, "Cy");
        TestServer.settle();
        assertEquals(Arrays.asList("Cy Tester"), rows(list));
        ((EditText) requests.getView().findViewById(R.id.txtSearch)).setText("");

        for (String[] action : new String[][]{{"Ann", "0", "Contact request accepted."}, {"Ben", "1", "Contact request rejected."}}) {
            longPress(list, action[0]);
            // Long pressing a request opens an AlertDialog with a list of choices: item 0 accepts
            // and item 1 rejects, then a second dialog asks for confirmation.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(action[1]));
            idle();
            alertButton(DialogInterface.BUTTON_POSITIVE);
            waitToast(action[2]);
            assertTrue(!rowsText(requests).contains(action[0]));
        }
        // After acceptance, Ann is found in Rosa's contacts on the server.
        assertEquals(1, api().getContacts(me.getToken(), "Ann", 25, 1).execute().body().getResult().size());
        // A rejected request leaves no link between the two users.
        assertEquals("not_friend", relation(me, ben));

        // Cy's row is still pending, and clicking it opens the user's card.
        clickRow(list, "Cy");
        assertTrue(shown(main) instanceof UserProfileFragment);
    }

    @Test
    public void blockedContactsSearchAndUnblock() throws Exception {
        TestServer.start();
        User me = newUser("Bea"), tom = newUser("Tom"), tim = newUser("Tim");
        // Both blocks are made on the server before the activity starts, so the first load lists
        // two rows.
        api().blockUser(me.getToken(), tom.getId()).execute();
        api().blockUser(me.getToken(), tim.getId()).execute();
        MainActivity main = startAs(me);
        drawer(main, "Blocked Contacts");
        Fragment blocked = shown(main);
        assertTrue(blocked instanceof BlockUsersFragment);
        ListView list = list(blocked);
        TestServer.idleUntil(() -> rows(list).size() == 2);

        search(blocked, "Tim");
        TestServer.idleUntil(() -> rows(list(blocked)).equals(Arrays.asList("Tim Tester")));
        ((EditText) blocked.getView().findViewById(R.id.txtSearch)).setText("");

        // Unlike the contact list, a long press here goes straight to a confirmation dialog with
        // no options screen.
        longPress(list, "Tim");
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("Contact has been unblocked.");
        TestServer.idleUntil(() -> rows(list).equals(Arrays.asList("Tom Tester")));
        // Unblocking restores a plain not_friend relation instead of a friendship.
        assertEquals("not_friend", relation(me, tim));
    }
}
