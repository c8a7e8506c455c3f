/*
 * Opens another user's card, UserProfileFragment inside MainActivity, in two ways: by starting the
 * activity with "frag"="profile" and a user extra, and by tapping rows in the group and
 * contact-request lists. It checks which request buttons the card shows for each relation between
 * the two users, how it shows numbers, and the text it shares. openContactCard signs Kai in with a
 * contact and stores that contact in the static pia. Later steps in the same test edit pia and
 * reopen the card with card(pia). Hidden button rows are detected through a layout height of 0.
 */
package com.lorsavex;

import com.lorsavex.androidapp.R;
import android.content.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.*;
import com.lorsavex.activities.*;
import com.lorsavex.entities.*;
import com.lorsavex.fragments.*;
import com.lorsavex.helpers.*;
import com.lorsavex.retrofit.*;
import com.lorsavex.retrofit.response.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static com.lorsavex.HomeTest.*;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Another user's card: from MainActivity's "profile" start and from the lists; its request buttons; sharing. */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest {

    /**
     * Set only by openContactCard. Tests that call card(pia) must call openContactCard earlier in
     * the same test.
     */
    private static User pia;

    /** Kai's app started with "profile" and his contact Pia, as the QR scanner starts it. */
    private static MainActivity openContactCard() throws Exception {
        TestServer.start();
        LoginResponse login = login(DrawerTest.userWithContactAndRequest("Kai"));
        // Takes the first contact on page 1 (page size 10) of Kai's contacts. The test relies on
        // that entry being Pia.
        pia = WebServiceFactory.getInstance().getContacts(login.getResult().getToken(), "", 10, 1).execute().body().getResult().get(0);
        // Signing in through startMain puts Kai's session in place. That first MainActivity is
        // then closed, so the card opens in a fresh MainActivity started with the profile extras.
        startMain(login).finish();
        return card(pia);
    }

    /** The app started with "profile" and this user. */
    private static MainActivity card(User user) {
        // setup() runs the create, start and resume steps with the profile extras. The idle()
        // after it runs the work those steps posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frag", "profile").putExtra("user", user)).setup().get();
        idle();
        return main;
    }

    private static String link(String id) {
        // The expected link is a newline, the share URL, a slash, then the Base64 of the id's
        // bytes. For example, id "12" gives "…/MTI=".
        return "\n" + DataHolder.getInstance().getShareURL() + "/" + Base64.getEncoder().encodeToString(id.getBytes());
    }

    private static int height(MainActivity main, int id) {
        // Reads the height from the row's LinearLayout params. A value of 0 means the card
        // collapsed that row of buttons.
        return ((LinearLayout.LayoutParams) main.findViewById(id).getLayoutParams()).height;
    }

    /** Waits for the list to show the user with this first name, opens the entry and waits for the reply that fills the card. */
    private static void open(MainActivity main, ListView list, String first) throws Exception {
        TestServer.idleUntil(() -> rows(list).toString().contains(first));
        clickRow(list, first);
        // The name is matched with startsWith because the card shows the full name, such as "Wim"
        // followed by a last name.
        TestServer.idleUntil(() -> shown(main) instanceof UserProfileFragment && text(main, R.id.txtName).startsWith(first));
    }

    private static void click(MainActivity main, int button, String reply) throws Exception {
        main.findViewById(button).performClick();
        // The request buttons call the server, so the test waits until the reply's toast has been
        // shown.
        TestServer.idleUntil(() -> ShadowToast.showedToast(reply));
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void profileStartShowsTheCardOverHomeAndMessageOpensChat() throws Exception {
        MainActivity main = openContactCard();
        assertTrue(shown(main) instanceof UserProfileFragment);
        // Two back-stack entries mean the card sits on top of home, so pressing back from the card
        // returns to home.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Pia Stone", text(main, R.id.txtName));
        // Pia is already Kai's contact, so the row with the add button is collapsed.
        assertEquals(0, height(main, R.id.layoutAddBtn));
        assertEquals("Message Pia Stone", text(main, R.id.txtMessage));
        tap(main, R.id.imgqrcode);
        assertTrue(shown(main) instanceof QRCodeFragment);
        // Goes back from the QR code screen to the card before tapping the message row.
        main.onBackPressed();
        idle();
        tap(main, R.id.layoutMessage);
        assertTrue(shown(main) instanceof ChatFragment);
    }

    @Test
    public void cardWithoutTypeOrHomeNumberAndWithUnknownCountriesShowsNumbers() throws Exception {
        openContactCard();
        pia.setType(null);
        pia.setcc_mobile("99"); // no such country
        pia.setHome_number(null);
        pia.setOffice_number("5550002");
        MainActivity main = card(pia);
        // No country matches code 99, so the mobile number is shown as the bare number.
        assertEquals("5551234", text(main, R.id.txtMobile));
        main.findViewById(R.id.layoutMobile).performClick();
        // Tapping the mobile row opens a dialog that lists the numbers. The office number appears
        // there even though the user has no type and no home number.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtOffice)).getText().toString().endsWith("5550002"));
        tap(main, R.id.imgqrcode);
        // With no account type, the QR screen's button is labelled with the first name plus "'s
        // Card".
        assertEquals("Pia's Card", text(main, R.id.btnMyCard));
        pia.setType("corporate");
        pia.setcc_office("99");
        // A corporate user shows the office number as the card's main number, here also with an
        // unknown country code.
        assertEquals("5550002", text(card(pia), R.id.txtMobile));
    }

    @Test
    public void groupMemberLoadedWithFriendDetailButtonsFollowRelationAndChangeIt() throws Exception {
        TestServer.start();
        iCardApi api = WebServiceFactory.getInstance();
        LoginResponse owner = login(signup("Uwe", "5551234"));
        // Vera and Wim each send the owner a request, and the owner accepts it, so both can be
        // added to the owner's group.
        String[] names = {signup("Vera", "5551234"), signup("Wim", "5551234")};
        String members = "";
        for (String name : names) {
            LoginResponse member = login(name);
            api.sendRequest(member.getResult().getToken(), owner.getResult().getId()).execute();
            api.acceptRequest(owner.getResult().getToken(), member.getResult().getId()).execute();
            members += member.getResult().getId() + ",";
        }
        // members ends with a comma, so the last id in the list is empty; the server skips empty
        // ids.
        api.addGroup(owner.getResult().getToken(), members, "Crew").execute();
        // The test now acts as Vera. Wim is only a fellow group member, not Vera's contact, so his
        // card offers to add him.
        MainActivity main = startMain(login(names[0]));

        drawer(main, "Group");
        ListView groups = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        TestServer.idleUntil(() -> rows(groups).toString().contains("Crew")); // after the groups the phone keeps
        clickRow(groups, "Crew");
        idle();
        ListView people = main.findViewById(R.id.listView);
        open(main, people, "Wim");
        // There is no request between Vera and Wim, so the row with the accept and reject buttons
        // is collapsed.
        assertEquals(0, height(main, R.id.layoutAcceptBtn));
        DrawerTest.popup(main);
        choose("Share");
        // Sharing is refused because Wim is not one of Vera's contacts.
        assertEquals("You can only share the profiles of your contacts.", ShadowToast.getTextOfLatestToast());
        click(main, R.id.btnAdd, "Your request has been sent.");
        // After the request is sent, reopening the card shows the undo button and collapses the
        // add row.
        open(main, people, "Wim");
        assertEquals(0, height(main, R.id.layoutAddBtn));
        click(main, R.id.btnUndo, "Your request has been withdrawn.");

        LoginResponse wim = login(names[1]);
        // The button ids are stored as strings so that each pair holds a button and its toast;
        // they are parsed back below. The first pass rejects Wim's request, and the second pass
        // accepts a new one. The rejection removes the first request, which lets Wim send again.
        for (String[] answer : new String[][]{{"" + R.id.btnRejectReq, "Contact request rejected."}, {"" + R.id.btnAcceptReq, "Contact request accepted."}}) {
            api.sendRequest(wim.getResult().getToken(), DataHolder.getInstance().getUser().getId()).execute();
            drawer(main, "Contact Requests");
            open(main, ((PullToRefreshListView) main.findViewById(R.id.contacts_list)).getRefreshableView(), "Wim");
            assertEquals(0, height(main, R.id.layoutAddBtn));
            click(main, Integer.parseInt(answer[0]), answer[1]);
            // Back from the card to the request list, before the next pass opens the list again
            // through the drawer.
            main.onBackPressed();
        }
        // The relation is checked from Wim's side, which confirms that the acceptance was stored
        // on the server and is not only shown on the card.
        assertEquals("friend", api.getFriendDetails(wim.getResult().getToken(), DataHolder.getInstance().getUser().getId())
                .execute().body().getResult().getrelation_status());
    }

    @Test
    public void shareTextCarriesLinkFromLoginShareUrlAndUserId() throws Exception {
        MainActivity main = openContactCard();
        drawer(main, "Share");
        // The drawer's Share starts a chooser. The shared text is inside the chooser's
        // EXTRA_INTENT.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Hey! Kai Stone would like to share Pia's contact details") && text.endsWith(link(pia.getId())));

        ComponentName mailApp = new ComponentName("com.mail.example", "Send");
        // Registers one app that handles ACTION_SEND with text/plain. The popup's Share then
        // builds a chooser with per-app intents in EXTRA_INITIAL_INTENTS, which is read below.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        DrawerTest.popup(main);
        choose("Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        text = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra(Intent.EXTRA_TEXT);
        // The card's share text uses Pia's full name, while the drawer's text above uses her first
        // name. Both end with the same link.
        assertTrue(text, text.contains("share Pia Stone's contact details") && text.endsWith(link(pia.getId())));
    }
}
