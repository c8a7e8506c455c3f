package com.lorsavex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.iCardApi;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: the list, a new group, the detail with its members (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    // ---- helpers, shared with ChatTest and PushTest ----

    /** A new individual account, logged in through the API: its user carries the token. */
    static User newUser(String name) throws Exception {
        iCardApi api = WebServiceFactory.getInstance();
        String u = name.toLowerCase() + System.nanoTime();
        api.doSignup(u, u + "@test.example", "pw", "5550100", "", "", name, "", "Tester", "", "", "",
                "individual", "1", "", "", "dev", "android").execute();
        return api.doLogin(u, "pw", "dev", "android", "0").execute().body().getResult();
    }

    static void befriend(User a, User... others) throws Exception {
        for (User o : others) {
            WebServiceFactory.getInstance().addcontact(a.getToken(), o.getId()).execute();
        }
    }

    /** MainActivity as after a sign-in of this user: Home on screen. */
    static MainActivity startAs(User me) throws Exception {
        return startAs(me, Robolectric.buildActivity(MainActivity.class));
    }

    /** Screens started by startAs, closed after each test so that their sockets' listeners fall silent. */
    static final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    static void closeScreens() {
        for (ActivityController<MainActivity> c : screens) {
            c.get().finish();
            c.close();
        }
        screens.clear();
        DataHolder.getInstance().setUser(null);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    static MainActivity startAs(User me, ActivityController<MainActivity> screen) throws Exception {
        screens.add(screen);
        DataHolder.getInstance().setUser(me);
        DataHolder.getInstance().setToken(me.getToken());
        DataHolder.getInstance().countries = WebServiceFactory.getInstance().getCountries().execute().body();
        new BasePreferenceHelper(RuntimeEnvironment.getApplication()).setLoginStatus(true);
        MainActivity main = screen.setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer entry by its label. */
    static void drawer(MainActivity main, String label) {
        ListView nav = main.findViewById(R.id.navList);
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            if (label.equals(nav.getAdapter().getItem(i))) {
                nav.performItemClick(nav.getAdapter().getView(i, null, nav), i, i);
            }
        }
        idle();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** Texts of the rows a list shows (its adapter's views), one string per row. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder s = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), s);
            out.add(s.toString().trim());
        }
        return out;
    }

    static void collect(View v, StringBuilder s) {
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    static int rowOf(ListView list, String text) {
        List<String> r = rows(list);
        for (int i = 0; i < r.size(); i++) {
            if (r.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + r);
    }

    static void clickRow(ListView list, String text) {
        int i = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    static void confirmLatestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static ListView groupList(MainActivity main) {
        return ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).getRefreshableView();
    }

    static List<GroupMemberDB> cachedGroups(MainActivity main) {
        try {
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
        iCardApi api = WebServiceFactory.getInstance();
        api.addGroup(me.getToken(), bob.getId(), "Beta crew").execute();
        MainActivity main = startAs(me);
        drawer(main, "Group");
        final ListView list = groupList(main);
        TestServer.idleUntil(() -> rows(list).toString().contains("Beta crew"));
        assertEquals("Beta crew", cachedGroups(main).get(0).getTitle());

        // pull to refresh fetches again: a group made elsewhere meanwhile appears, sorted by title
        api.addGroup(me.getToken(), bob.getId(), "Alpha team").execute();
        ((PullToRefreshListView) shown(main).getView().findViewById(R.id.listView)).setRefreshing();
        TestServer.idleUntil(() -> rows(list).toString().contains("Alpha team"));
        assertTrue(rowOf(list, "Alpha team") < rowOf(list, "Beta crew"));
        assertEquals(2, cachedGroups(main).size());

        // without a network a new list shows the kept rows
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onBackPressed();
        idle();
        drawer(main, "Group");
        ListView offline = groupList(main);
        assertTrue(rows(offline).toString(), rows(offline).toString().contains("Alpha team"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // a long press asks, then removes the group on the server and from the list
        int row = rowOf(offline, "Alpha team");
        offline.getOnItemLongClickListener().onItemLongClick(offline, null, row, row);
        confirmLatestAlert();
        TestServer.idleUntil(() -> !rows(groupList(main)).toString().contains("Alpha team"));
        assertEquals("Group has been removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cachedGroups(main).size());

        // a row opens its detail, the add button starts a new group
        clickRow(groupList(main), "Beta crew");
        assertTrue(shown(main) instanceof GroupDetailFragment);
        main.onBackPressed();
        idle();
        shown(main).getView().findViewById(R.id.llCreateGroup).performClick();
        idle();
        assertTrue(shown(main) instanceof GroupCreateFragment);
    }

    static ListView contactList(MainActivity main) {
        return ((PullToRefreshListView) shown(main).getView().findViewById(R.id.contacts_list)).getRefreshableView();
    }

    @Test
    public void newGroupNeedsANameThenTakesTheCheckedContacts() throws Exception {
        TestServer.start();
        User me = newUser("Nora"), bob = newUser("Bob"), cleo = newUser("Cleo");
        befriend(me, bob, cleo);
        MainActivity main = startAs(me);
        drawer(main, "Group");
        shown(main).getView().findViewById(R.id.llCreateGroup).performClick();
        idle();
        shown(main).getView().findViewById(R.id.ivDone).performClick();
        assertEquals("Please provide group subject", ShadowToast.getTextOfLatestToast());
        ((TextView) shown(main).getView().findViewById(R.id.txtGroup)).setText("Book club");
        shown(main).getView().findViewById(R.id.ivDone).performClick();
        idle();
        assertTrue(shown(main) instanceof GroupContactsFragment);
        TestServer.idleUntil(() -> rows(contactList(main)).toString().contains("Cleo"));
        assertTrue(rows(contactList(main)).toString().contains("Bob"));
        View done = shown(main).getView().findViewById(R.id.imgDone);
        done.performClick();
        assertEquals("Please select members ", ShadowToast.getTextOfLatestToast());

        ((TextView) shown(main).getView().findViewById(R.id.txtSearch)).setText("Cle");
        assertEquals("[Cleo Tester]", rows(contactList(main)).toString().replace("Pull to refresh…, ", "").replace(", Pull to refresh…", ""));
        clickRow(contactList(main), "Cleo");
        done.performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Group has been created.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmLatestAlert();
        assertTrue(shown(main) instanceof GroupFragment);
        TestServer.idleUntil(() -> rows(groupList(main)).toString().contains("Book club"));
        GroupMember made = WebServiceFactory.getInstance().getGroups(me.getToken(), 10, 1).execute().body().getResult().get(0);
        assertEquals(2, made.getUsers().size());
        assertEquals(cleo.getId(), made.getUsers().get(0).getId());
    }

    @Test
    public void groupDetailShowsMembersMailsRemovesChatsAndAdds() throws Exception {
        TestServer.start();
        User me = newUser("Ada"), bob = newUser("Bob"), carl = newUser("Carl"), dave = newUser("Dave");
        befriend(me, bob, carl, dave);
        WebServiceFactory.getInstance().addGroup(me.getToken(), bob.getId() + "," + carl.getId(), "Climbers").execute();
        MainActivity main = startAs(me);
        drawer(main, "Group");
        TestServer.idleUntil(() -> rows(groupList(main)).toString().contains("Climbers"));
        clickRow(groupList(main), "Climbers");
        ListView members = shown(main).getView().findViewById(R.id.listView);
        assertEquals("[Ada Tester(admin), Bob Tester, Carl Tester]", rows(members).toString());
        assertEquals("Climbers", ((TextView) shown(main).getView().findViewById(R.id.txtGroupName)).getText().toString());

        shown(main).getView().findViewById(R.id.btnEmail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(me.getEmail(), bob.getEmail(), carl.getEmail()),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        clickRow(members, "Bob");
        assertTrue(shown(main) instanceof UserProfileFragment);
        main.onBackPressed();
        idle();

        members = shown(main).getView().findViewById(R.id.listView);
        int row = rowOf(members, "Carl");
        members.getOnItemLongClickListener().onItemLongClick(members, null, row, row);
        confirmLatestAlert();
        TestServer.idleUntil(() -> !rows((ListView) shown(main).getView().findViewById(R.id.listView)).toString().contains("Carl"));
        assertEquals("Member has been removed from the group.", ShadowToast.getTextOfLatestToast());

        shown(main).getView().findViewById(R.id.btnMessage).performClick();
        idle();
        assertTrue(shown(main) instanceof GroupChatFragment);
        main.onBackPressed();
        idle();

        shown(main).getView().findViewById(R.id.txtAddMembers).performClick();
        idle();
        assertTrue(shown(main) instanceof UpdateGroupContactsFragment);
        TestServer.idleUntil(() -> rows(contactList(main)).toString().contains("Dave"));
        assertFalse(rows(contactList(main)).toString().contains("Bob"));
        clickRow(contactList(main), "Dave");
        shown(main).getView().findViewById(R.id.imgDone).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirmLatestAlert();
        assertTrue(shown(main) instanceof GroupDetailFragment);
        assertEquals("[Ada Tester(admin), Bob Tester, Dave Tester]",
                rows((ListView) shown(main).getView().findViewById(R.id.listView)).toString());
    }
}
