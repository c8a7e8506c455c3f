package com.lorsavex;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.activities.EditProfileIndividualActivity;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.QRCodeScanActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fragments.BlockUsersFragment;
import com.lorsavex.fragments.ContactListFragment;
import com.lorsavex.fragments.ContactRequestsFragment;
import com.lorsavex.fragments.GroupFragment;
import com.lorsavex.fragments.InviteContactFragment;
import com.lorsavex.fragments.ProfileFragment;
import com.lorsavex.fragments.RecommendationFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.iCardApi;
import com.lorsavex.retrofit.response.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.lorsavex.HomeTest.idle;
import static com.lorsavex.HomeTest.shown;
import static com.lorsavex.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer from the toolbar button and the popup menu from a title bar. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** A new user with one contact and one request from another user; returns the user name. */
    static String userWithContactAndRequest(String first) throws Exception {
        iCardApi api = WebServiceFactory.getInstance();
        String me = HomeTest.signup(first, "5551234");
        String myId = HomeTest.login(me).getResult().getId();
        api.sendRequest(HomeTest.login(HomeTest.signup("Olaf", "5551234")).getResult().getToken(), myId).execute();
        LoginResponse friend = HomeTest.login(HomeTest.signup("Pia", "5551234"));
        api.sendRequest(friend.getResult().getToken(), myId).execute();
        api.acceptRequest(HomeTest.login(me).getResult().getToken(), friend.getResult().getId()).execute();
        return me;
    }

    static void openDrawerRow(MainActivity main, String label) {
        main.findViewById(R.id.header_btn_right).performClick();
        idle();
        ListView rows = main.findViewById(R.id.navList);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i).equals(label)) {
                rows.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static String rowText(MainActivity main, int position) {
        ListView rows = main.findViewById(R.id.navList);
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.title)).getText().toString();
    }

    /** The list of the popup menu now shown (the last window added). */
    static ListView popupList() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return find(roots.get(roots.size() - 1));
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static List<String> popup(MainActivity main) {
        main.findViewById(R.id.titlebar_btn_right).performClick();
        idle();
        List<String> titles = new ArrayList<>();
        ListView list = popupList();
        for (int i = 0; i < list.getCount(); i++) titles.add(list.getItemAtPosition(i).toString());
        return titles;
    }

    static void choose(MainActivity main, String title) {
        ListView list = popupList();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(title)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void drawerShowsUserAndCountsAndEveryRowGoesWhereItSays() throws Exception {
        TestServer.start();
        MainActivity main = HomeTest.signIn(userWithContactAndRequest("Mira"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.READ_CONTACTS");
        main.findViewById(R.id.header_btn_right).performClick();
        assertEquals("Mira Stone", text(main, R.id.navName));
        assertEquals("Recent Contacts (1)", rowText(main, 1));
        assertEquals("Contact Requests (2)", rowText(main, 4));

        Object[][] screens = {{"Contact List", ContactListFragment.class}, {"Blocked Contacts", BlockUsersFragment.class},
                {"Contact Requests", ContactRequestsFragment.class}, {"Group", GroupFragment.class}, {"My i-Card", ProfileFragment.class},
                {"Invite", InviteContactFragment.class}, {"General Search", RecommendationFragment.class}};
        for (Object[] screen : screens) {
            openDrawerRow(main, (String) screen[0]);
            assertEquals((String) screen[0], screen[1], shown(main).getClass());
        }
        assertNull(SignInActivity.BadgeCLNo);
        assertEquals("Contact Requests", rowText(main, 4));

        Object[][] starts = {{"QRCode Scanner", QRCodeScanActivity.class.getName()}, {"Website", "https://www.company.example/"},
                {"Edit Profile", EditProfileIndividualActivity.class.getName()}};
        for (Object[] start : starts) {
            openDrawerRow(main, (String) start[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(start[1], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }

        openDrawerRow(main, "Log out");
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to logout from this app?", shadowOf(sure).getMessage().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new BasePreferenceHelper(main).getLoginStatus());
    }

    @Test
    public void popupLeavesOutCurrentScreenCountsInTitlesAndSameScreenIsCurrentlyOnIt() throws Exception {
        TestServer.start();
        MainActivity main = HomeTest.signIn(userWithContactAndRequest("Nils"));
        List<String> onHome = popup(main);
        assertFalse(onHome.contains("My i-Card"));
        assertTrue(onHome.contains("All Contacts     (1)"));
        assertTrue(onHome.contains("Contact Requests   (2)"));

        choose(main, "Contact Requests");
        assertTrue(shown(main) instanceof ContactRequestsFragment);
        assertTrue(popup(main).contains("Contact Requests"));
        choose(main, "Contact Requests");
        assertEquals(main.getString(R.string.currently_on_it), ShadowToast.getTextOfLatestToast());

        popup(main);
        choose(main, "My i-Card");
        assertTrue(shown(main) instanceof ProfileFragment);
        List<String> onCard = popup(main);
        assertFalse(onCard.contains("My i-Card"));
        choose(main, "Group");
        assertTrue(shown(main) instanceof GroupFragment);
    }
}
