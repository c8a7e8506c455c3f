/*
 * Robolectric tests for group screens: the group list, the create flow with a subject screen and a
 * member picker, and the group detail with its members. Each test builds users, friendships and
 * groups on a TestServer, then drives MainActivity through the drawer. Results are checked both in
 * the rows shown and, through cachedGroups or the contacts DAO, in the local ORMLite database the
 * screens fill. Several tests keep the ActivityController so they can recreate the activity as a
 * rotation would and check the new activity's views. The last test checks
 * GroupContactListAdapter's filter on its own.
 */
package com.lorsavex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.database.DatabaseHelper;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.GroupMemberDB;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.GroupChatFragment;
import com.lorsavex.fragments.GroupContactsFragment;
import com.lorsavex.fragments.GroupCreateFragment;
import com.lorsavex.fragments.GroupDetailFragment;
import com.lorsavex.fragments.GroupFragment;
import com.lorsavex.fragments.UpdateGroupContactsFragment;
import com.lorsavex.fragments.UserProfileFragment;
import com.lorsavex.fragments.contact.GroupContactListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorsavex.ChatTest.groupOf;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: the list, a new group, the detail with its members. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    // ---- helpers, shared with ChatTest and PushTest ----

    static void befriend(User a, User... others) throws Exception {
        // One addcontact call per other user, made with a's token; responses are not checked, and
        // with no others nothing is sent.
        for (User o : others) {
            api().addcontact(a.getToken(), o.getId()).execute();
        }
    }

    @After
    public void tearDown() {
        // Runs after each test so sign-in state does not carry over.
        signOut();
    }

    static ListView groupList(MainActivity main) {
        // The pull-to-refresh wrapper holds the real ListView; the row helpers need that inner
        // list.
        return ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).getRefreshableView();
    }

    static List<GroupMemberDB> cachedGroups(MainActivity main) {
        try {
            // OpenHelperManager counts users of its helper; the finally block releases this use
            // even if the query throws, keeping the count balanced.
            return OpenHelperManager.getHelper(main, DatabaseHelper.class).getGroupDataDao().queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    // ---- tests ----

    @Test
    public void groupListRefreshesKeepsOfflineRemovesOpensAndAdds() throws Exception {
        TestServer.start();
        User me = newUser("Gina"), bob = newUser("Bob");
        befriend(me, bob);
        groupOf(me, "Beta crew", bob);
        MainActivity main = startAs(me);
        drawer(main, "Group");
        final ListView list = groupList(main);
        TestServer.idleUntil(() -> rows(list).toString().contains("Beta crew"));
        // Loading the list also writes each group into the local cache table.
        assertEquals("Beta crew", cachedGroups(main).get(0).getTitle());

        // pull to refresh fetches again: a group made elsewhere meanwhile appears, sorted by title
        groupOf(me, "Alpha team", bob);
        ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).setRefreshing();
        TestServer.idleUntil(() -> rows(list).toString().contains("Alpha team"));
        // Alpha team was created after Beta crew yet is listed first, so rows are sorted by title.
        assertTrue(position(list, "Alpha team") < position(list, "Beta crew"));
        assertEquals(2, cachedGroups(main).size());

        // without a network a new list shows the kept rows
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Going back and opening Group again builds a new list fragment, which must fill from the
        // cache while offline.
        main.onBackPressed();
        idle();
        drawer(main, "Group");
        ListView offline = groupList(main);
        assertTrue(rows(offline).toString(), rows(offline).toString().contains("Alpha team"));
        // a pull made offline does not block the next one
        ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).setRefreshing();
        idle();
        // The network comes back only after the offline pull has finished. The Gamma pull below
        // then shows that the failed pull did not block later refreshes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        groupOf(me, "Gamma", bob);
        ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).setRefreshing();
        TestServer.idleUntil(() -> rows(offline).toString().contains("Gamma"));

        // a long press asks, then removes the group on the server and from the list
        longPress(offline, "Alpha team");
        // The group is removed on the server only after the confirmation.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        TestServer.idleUntil(() -> !rows(groupList(main)).toString().contains("Alpha team"));
        assertEquals("Group has been removed.", ShadowToast.getTextOfLatestToast());
        // The cache keeps two entries after the removal: Alpha, Beta and Gamma, minus Alpha.
        assertEquals(2, cachedGroups(main).size());

        // a row opens its detail, the add button starts a new group
        clickRow(groupList(main), "Beta crew");
        assertTrue(shown(main) instanceof GroupDetailFragment);
        // The detail screen loads its members from the server, so the check waits for Bob's row.
        TestServer.idleUntil(() -> rows((ListView) shown(main).getView().findViewById(R.id.listView)).toString().contains("Bob"));
        main.onBackPressed();
        idle();
        shown(main).getView().findViewById(R.id.llCreateGroup).performClick();
        idle();
        assertTrue(shown(main) instanceof GroupCreateFragment);
    }

    @Test
    public void serverErrorStillOpensAMembersCard() throws Exception {
        TestServer.start();
        User me = newUser("Ida"), bob = newUser("Bob");
        befriend(me, bob);
        groupOf(me, "Skaters", bob);
        MainActivity main = startAs(me);
        drawer(main, "Group");
        TestServer.idleUntil(() -> rows(groupList(main)).toString().contains("Skaters"));
        clickRow(groupList(main), "Skaters");
        TestServer.settle();
        // Maintenance is switched on only after the detail has loaded, so just the card request
        // meets the server error.
        TestServer.maintenance(true);
        try {
            clickRow((ListView) shown(main).getView().findViewById(R.id.listView), "Bob");
            TestServer.settle();
        } finally {
            TestServer.maintenance(false);
        }
        // The card still shows Bob's name, taken from the row's data despite the failed request.
        assertTrue(text(main, R.id.txtName).startsWith("Bob"));
    }

    @Test
    public void newGroupNeedsANameThenTakesTheCheckedContacts() throws Exception {
        TestServer.start();
        User me = newUser("Nora"), bob = newUser("Bob"), cleo = newUser("Cleo");
        befriend(me, bob, cleo);
        // The controller is kept so the same activity can be recreated later in this test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity first = startAs(me, screen);
        drawer(first, "Group");
        shown(first).getView().findViewById(R.id.llCreateGroup).performClick();
        idle();
        // Done with an empty subject stays on the screen and only shows a toast.
        shown(first).getView().findViewById(R.id.ivDone).performClick();
        assertEquals("Please provide group subject", ShadowToast.getTextOfLatestToast());
        ((TextView) shown(first).getView().findViewById(R.id.txtGroup)).setText("Book club");
        // a rotation builds the subject screen in the new activity and keeps the subject
        MainActivity turned = screen.recreate().get();
        idle();
        assertSame(turned, shown(turned).getView().getContext());
        shown(turned).getView().findViewById(R.id.ivDone).performClick();
        idle();
        assertTrue(shown(turned) instanceof GroupContactsFragment);
        TestServer.idleUntil(() -> rows(list(shown(turned))).toString().contains("Cleo"));
        // the contacts cache keeps the listed contacts through a rotation of the member picker
        DatabaseHelper db = OpenHelperManager.getHelper(turned, DatabaseHelper.class);
        // The first page of contacts (25) is written into the local contacts cache before the
        // picker is rotated.
        for (User u : api().getContacts(me.getToken(), "", 25, 1).execute().body().getResult()) {
            db.getContactsDataDao().createOrUpdate(u);
        }
        long cached = db.getContactsDataDao().countOf();
        MainActivity main = screen.recreate().get();
        TestServer.settle();
        // The cached count is unchanged after recreation, so rebuilding the picker does not clear
        // the table.
        assertEquals(cached, db.getContactsDataDao().countOf());
        OpenHelperManager.releaseHelper();
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Cleo"));
        assertTrue(rows(list(shown(main))).toString().contains("Bob"));
        View done = shown(main).getView().findViewById(R.id.imgDone);
        done.performClick();
        // Done with nothing checked shows a toast; the asserted text ends with a space.
        assertEquals("Please select members ", ShadowToast.getTextOfLatestToast());

        ((TextView) shown(main).getView().findViewById(R.id.txtSearch)).setText("Cle");
        assertEquals("[Cleo Tester]", rows(list(shown(main))).toString());
        // Clicking a row checks that contact for the new group.
        clickRow(list(shown(main)), "Cleo");
        done.performClick();
        // Creation finishes with a dialog, so the test waits until one is showing before reading
        // its message.
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Group has been created.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof GroupFragment);
        TestServer.idleUntil(() -> rows(groupList(main)).toString().contains("Book club"));
        GroupMember made = api().getGroups(me.getToken(), 10, 1).execute().body().getResult().get(0);
        // The group holds two users, the creator and Cleo, and the server lists Cleo first.
        assertEquals(2, made.getUsers().size());
        assertEquals(cleo.getId(), made.getUsers().get(0).getId());
    }

    @Test
    public void groupDetailShowsMembersMailsRemovesChatsAndAdds() throws Exception {
        TestServer.start();
        User me = newUser("Ada"), bob = newUser("Bob"), carl = newUser("Carl"), dave = newUser("Dave");
        befriend(me, bob, carl, dave);
        groupOf(me, "Climbers", bob, carl);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = startAs(me, screen);
        drawer(main, "Group");
        TestServer.idleUntil(() -> rows(groupList(main)).toString().contains("Climbers"));
        clickRow(groupList(main), "Climbers");
        ListView members = shown(main).getView().findViewById(R.id.listView);
        // The creator is marked "(admin)", and members follow in the order they were added.
        assertEquals("[Ada Tester(admin), Bob Tester, Carl Tester]", rows(members).toString());
        assertEquals("Climbers", ((TextView) shown(main).getView().findViewById(R.id.txtGroupName)).getText().toString());

        shown(main).getView().findViewById(R.id.btnEmail).performClick();
        // Intent.createChooser stores the real mail intent in EXTRA_INTENT. Its EXTRA_EMAIL lists
        // every member's address in member order.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(me.getEmail(), bob.getEmail(), carl.getEmail()),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        clickRow(members, "Bob");
        assertTrue(shown(main) instanceof UserProfileFragment);
        // the card loads behind a loader that back cannot cancel
        TestServer.idleUntil(() -> ((TextView) main.findViewById(R.id.txtName)).getText().toString().startsWith("Bob"));
        main.onBackPressed();
        idle();

        // The detail's views were rebuilt after going back, so the list is looked up again.
        members = shown(main).getView().findViewById(R.id.listView);
        longPress(members, "Carl");
        alertButton(DialogInterface.BUTTON_POSITIVE);
        // The member is removed on the server after confirmation, and the list reloads without
        // Carl.
        TestServer.idleUntil(() -> !rows((ListView) shown(main).getView().findViewById(R.id.listView)).toString().contains("Carl"));
        assertEquals("Member has been removed from the group.", ShadowToast.getTextOfLatestToast());

        shown(main).getView().findViewById(R.id.btnMessage).performClick();
        idle();
        assertTrue(shown(main) instanceof GroupChatFragment);
        main.onBackPressed();
        idle();

        shown(main).getView().findViewById(R.id.txtAddMembers).performClick();
        idle();
        // Add members opens a picker that offers only contacts not yet in the group.
        assertTrue(shown(main) instanceof UpdateGroupContactsFragment);
        TestServer.idleUntil(() -> rows(list(shown(main))).toString().contains("Dave"));
        // the member picker survives a rotation
        MainActivity turned = screen.recreate().get();
        TestServer.idleUntil(() -> rows(list(shown(turned))).toString().contains("Dave"));
        // Bob is already a member, so the rotated picker does not offer him.
        assertFalse(rows(list(shown(turned))).toString().contains("Bob"));
        clickRow(list(shown(turned)), "Dave");
        shown(turned).getView().findViewById(R.id.imgDone).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(turned) instanceof GroupDetailFragment);
        // After adding Dave, the detail lists Ada, Bob and Dave: Carl was removed earlier.
        assertEquals("[Ada Tester(admin), Bob Tester, Dave Tester]",
                rows((ListView) shown(turned).getView().findViewById(R.id.listView)).toString());

        // a group without a member list mails no one
        turned.addDockableSupportFragment(GroupDetailFragment.newInstance(new GroupMember("0", "0", me.getId(), "1",
                "", "", me.getId(), null, "No list", "", "")), "GroupDetailFragment");
        // A group whose member list is null is shown directly in the rotated activity.
        idle();
        shown(turned).getView().findViewById(R.id.btnEmail).performClick();
        mail = shadowOf(turned).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent still carries an address array, empty instead of null.
        assertEquals(0, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void memberListFilterWithoutTermShowsEveryone() throws Exception {
        User ann = new User();
        ann.setUser_name("ann");
        GroupContactListAdapter adapter = new GroupContactListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(ann)), new ArrayList<>());
        // Android's Filter works off the main thread and publishes later, hence the waits. "zed"
        // matches no user, so nothing is left.
        adapter.getFilter().filter("zed");
        TestServer.idleUntil(() -> adapter.getCount() == 0);
        // A null term resets the filter, so the one member is shown again.
        adapter.getFilter().filter(null);
        TestServer.idleUntil(() -> adapter.getCount() == 1);
    }
}
