/*
 * Robolectric tests of General Search and of contacts added from a link or a push, against the
 * test server. The search test creates eight accounts sharing one unique last name and sets each
 * one's relation to the searching user through api(). It then searches, long-presses each row,
 * taps a dialog button, waits for the server's toast and checks the new relation. The second test
 * opens MainActivity with a share link, then sends a contact notification by local broadcast.
 * tearDown signs out after each test.
 */
package com.lorsavex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ListView;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.fragments.RecommendationFragment;
import com.lorsavex.helpers.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.lorsavex.ContactListTest.*;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** General search with each row's action, and contacts added from a link or a push. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void searchByKeywordAndLetterWithEachRowsAction() throws Exception {
        TestServer.start();
        // nanoTime makes the last name unique, so the keyword matches only the accounts made here.
        String tag = "Zq" + System.nanoTime();
        // Eight accounts, yet the search waits for seven rows, so the searching user is not
        // listed.
        User me = newUser("Sam", tag, ""), nora = newUser("Nora", tag, ""), sid = newUser("Sid", tag, ""),
                ria = newUser("Ria", tag, ""), quin = newUser("Quin", tag, ""), rex = newUser("Rex", tag, ""), bo = newUser("Bo", tag, ""), fay = newUser("Fay", tag, "");
        // These calls set one relation per user: Sid has a request from me, Ria and Rex sent me
        // requests, Bo is blocked and Fay is a contact. Nora has none.
        api().sendRequest(me.getToken(), sid.getId()).execute();
        api().sendRequest(ria.getToken(), me.getId()).execute();
        api().sendRequest(rex.getToken(), me.getId()).execute();
        api().blockUser(me.getToken(), bo.getId()).execute();
        api().addcontact(me.getToken(), fay.getId()).execute();
        MainActivity main = startAs(me);
        drawer(main, "General Search");
        Fragment search = shown(main);
        assertTrue(search instanceof RecommendationFragment);
        ListView list = list(search);
        search(search, tag);
        TestServer.idleUntil(() -> rows(list).size() == 7);
        // it opened with an empty keyword, which the server refused ("Keyword is empty"): not shown
        assertNull(ShadowToast.getTextOfLatestToast());
        // Row text joins its TextViews with spaces. Stripping "First tag " leaves the status, e.g.
        // "Fay Zq123 Already Friend" becomes "Already Friend".
        assertEquals("[Already Friend, Blocked Friend]", Arrays.asList(rowText(list, "Fay"), rowText(list, "Bo")).toString()
                .replaceAll("\\w+ " + tag + " ", ""));

        // long press: the dialog follows relation_status; the server's reply is shown
        Object[][] actions = {{nora, DialogInterface.BUTTON_POSITIVE, "Your request has been sent.", "request_sent"},
                {sid, DialogInterface.BUTTON_POSITIVE, "Your request has been withdrawn.", "not_friend"},
                {ria, DialogInterface.BUTTON_POSITIVE, "Contact request accepted.", "friend"},
                {rex, DialogInterface.BUTTON_NEGATIVE, "Contact request rejected.", "not_friend"},
                {bo, DialogInterface.BUTTON_POSITIVE, "Contact has been unblocked.", "not_friend"},
                {fay, DialogInterface.BUTTON_POSITIVE, "Contact has been removed.", "not_friend"}};
        // Each entry holds the user, the dialog button, the expected toast and the relation
        // expected afterwards. The toast wait also keeps the rows in step.
        for (Object[] a : actions) {
            User other = (User) a[0];
            longPress(list, other.getF_name());
            alertButton((Integer) a[1]);
            waitToast((String) a[2]);
            // The first name labels any failing assertion.
            assertEquals(other.getF_name(), a[3], relation(me, other));
        }

        // by letter: the alphabet index sends alpha instead of the keyword
        ListView alphabet = search.getView().findViewById(com.lorsavex.androidapp.R.id.alphabatList);
        alphabet.performItemClick(null, 17, 17);
        // Every row must start with Q, so only Quin's row may remain after the letter search.
        TestServer.idleUntil(() -> !rows(list).isEmpty() && rows(list).stream().allMatch(r -> r.startsWith("Q")));
    }

    /**
     * Returns the first row starting with the name, or an empty string when none does.
     */
    static String rowText(ListView list, String first) {
        for (String r : rows(list)) {
            if (r.startsWith(first)) {
                return r;
            }
        }
        return "";
    }

    @Test
    public void linkAsksThenAddsAndPushSendsRequest() throws Exception {
        TestServer.start();
        User me = newUser("Lia"), kim = newUser("Kim"), joe = newUser("Joe");
        // Sets the signed-in user without startAs, so no screen is recorded and signOut only
        // clears the user and token.
        DataHolder.getInstance().setUser(me);
        DataHolder.getInstance().setToken(me.getToken());
        // NO_WRAP keeps the trailing newline out of the encoded id in the link.
        String link = "https://www.sharelink.example/add/id/" + Base64.encodeToString(kim.getId().getBytes("UTF-8"), Base64.NO_WRAP);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The ACTION_VIEW intent with the link is what MainActivity receives at start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        idle();
        // asks first: Ignore or Add
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitToast("Contact successfully added.");
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("friend", relation(me, kim));

        // a contact push (type 3) offers to send a request to its cid
        Intent push = new Intent("notification").putExtra("type", "3").putExtra("cid", joe.getId()).putExtra("message", "Joe is on i-Card");
        // Type "3" with a cid is the contact push. It is sent on the local broadcast manager to
        // the running MainActivity.
        LocalBroadcastManager.getInstance(main).sendBroadcast(push);
        idle();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitToast("Your request has been sent.");
        assertEquals("request_sent", relation(me, joe));
    }
}
