/*
 * Robolectric tests for the navigation drawer and the title-bar popup menu of MainActivity.
 * userWithContactAndRequest builds server state through direct API calls before signing in. The
 * tests then read drawer rows through rowText and popup entries through popup. The first test
 * walks every drawer row and checks the fragment shown or the intent started, ending with the
 * logout dialog. The second test checks which entries the popup lists from each screen and what
 * happens when the current screen is chosen again.
 */
package com.lorsavex;

import com.lorsavex.androidapp.R;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.lorsavex.activities.*;
import com.lorsavex.fragments.*;
import com.lorsavex.helpers.*;
import com.lorsavex.retrofit.*;
import com.lorsavex.retrofit.response.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

import java.util.*;

import static com.lorsavex.HomeTest.*;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer from the toolbar button and the popup menu from a title bar. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** A new user with one contact and one request from another user; returns the user name. */
    static String userWithContactAndRequest(String first) throws Exception {
        // counts from pushes of earlier tests would take the place of the login's
        com.lorsavex.fcm.MyFirebaseMessagingService.Contact_Request = com.lorsavex.fcm.MyFirebaseMessagingService.Contact_List = null;
        // Works through the API directly, signing users up and then logging in to get each id or
        // token.
        iCardApi api = WebServiceFactory.getInstance();
        String me = signup(first, "5551234");
        String myId = login(me).getResult().getId();
        // Olaf's request is never answered, so it stays pending.
        api.sendRequest(login(signup("Olaf", "5551234")).getResult().getToken(), myId).execute();
        LoginResponse friend = login(signup("Pia", "5551234"));
        api.sendRequest(friend.getResult().getToken(), myId).execute();
        // Accepting Pia's request makes Pia a contact of the new user.
        api.acceptRequest(login(me).getResult().getToken(), friend.getResult().getId()).execute();
        // Returns the user name produced by signup, which signIn expects, not the id.
        return me;
    }

    static String rowText(MainActivity main, int position) {
        // Asking the adapter for a fresh row view (no convertView) reads a row's title even if it
        // is not laid out on screen.
        ListView rows = main.findViewById(R.id.navList);
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Each call taps the title bar's right button to open a new popup; entries are read through
     * toString in list order.
     */
    static List<String> popup(MainActivity main) {
        tap(main, R.id.titlebar_btn_right);
        List<String> titles = new ArrayList<>();
        ListView list = popupList();
        for (int i = 0; i < list.getCount(); i++) titles.add(list.getItemAtPosition(i).toString());
        return titles;
    }

    @Test
    public void drawerShowsUserAndCountsAndEveryRowGoesWhereItSays() throws Exception {
        TestServer.start();
        MainActivity main = signIn(userWithContactAndRequest("Mira"), PASSWORD);
        // Both runtime permissions are granted before the drawer rows that start other screens are
        // tapped.
        grant("android.permission.CAMERA", "android.permission.READ_CONTACTS");
        tap(main, R.id.header_btn_right);
        assertEquals("Mira Stone", text(main, R.id.navName));
        // Row 1 holds the recent contacts count and row 4 the request count, both taken from the
        // state built at sign-in.
        assertEquals("Recent Contacts (1)", rowText(main, 1));
        assertEquals("Contact Requests (2)", rowText(main, 4));

        // Each pair is a drawer label and the fragment class that tapping it must show; the label
        // doubles as the assertion message.
        Object[][] screens = {{"Contact List", ContactListFragment.class}, {"Blocked Contacts", BlockUsersFragment.class},
                {"Contact Requests", ContactRequestsFragment.class}, {"Group", GroupFragment.class}, {"My i-Card", ProfileFragment.class},
                {"Invite", InviteContactFragment.class}, {"General Search", RecommendationFragment.class}};
        for (Object[] screen : screens) {
            drawer(main, (String) screen[0]);
            assertEquals((String) screen[0], screen[1], shown(main).getClass());
        }
        // Visiting these screens clears the static badge and drops the count from the requests
        // row.
        assertNull(SignInActivity.BadgeCLNo);
        assertEquals("Contact Requests", rowText(main, 4));

        // These rows start activities instead of fragments; an explicit intent is compared by
        // class name and the web row by its data string.
        Object[][] starts = {{"QRCode Scanner", QRCodeScanActivity.class.getName()}, {"Website", "https://www.company.example/"},
                {"Edit Profile", EditProfileIndividualActivity.class.getName()}};
        for (Object[] start : starts) {
            drawer(main, (String) start[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(start[1], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }

        drawer(main, "Log out");
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to logout from this app?", shadowOf(sure).getMessage().toString());
        // Only the positive button of the confirmation dialog logs out: it starts SignInActivity
        // and clears the stored login status.
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new BasePreferenceHelper(main).getLoginStatus());
    }

    @Test
    public void popupLeavesOutCurrentScreenCountsInTitlesAndSameScreenIsCurrentlyOnIt() throws Exception {
        TestServer.start();
        MainActivity main = signIn(userWithContactAndRequest("Nils"), PASSWORD);
        // From the home screen the popup leaves out My i-Card and shows counts with the exact
        // spacing asserted below.
        List<String> onHome = popup(main);
        assertFalse(onHome.contains("My i-Card"));
        assertTrue(onHome.contains("All Contacts     (1)"));
        assertTrue(onHome.contains("Contact Requests   (2)"));

        choose("Contact Requests");
        assertTrue(shown(main) instanceof ContactRequestsFragment);
        // On the requests screen the popup still lists that screen, now without a count, and
        // choosing it again only shows the currently_on_it toast.
        assertTrue(popup(main).contains("Contact Requests"));
        choose("Contact Requests");
        assertEquals(main.getString(R.string.currently_on_it), ShadowToast.getTextOfLatestToast());

        // A fresh popup must be opened before each choose, since choose picks from the latest one.
        popup(main);
        choose("My i-Card");
        assertTrue(shown(main) instanceof ProfileFragment);
        assertFalse(popup(main).contains("My i-Card"));
        choose("Group");
        assertTrue(shown(main) instanceof GroupFragment);
    }
}
