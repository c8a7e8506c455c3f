/*
 * Tests the "My i-Card" screen against the test server, with MapGeocoder standing in for
 * Geocoder's name lookup. openMyCard signs Jane up and fills her profile through profileUpdate,
 * using her QR image as the photo. It then logs in again and opens the card from the drawer. Each
 * test taps rows and reads the intent started, the dialog shown or the toast raised.
 * numbersWithUnknownOrMissingCountryShowBare builds its user directly and changes that same object
 * between two visits to the card.
 */
package com.lorsavex;

import android.location.Address;
import com.lorsavex.androidapp.R;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.widget.*;

import com.lorsavex.activities.*;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.*;
import com.lorsavex.retrofit.*;
import com.lorsavex.retrofit.response.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.net.*;
import java.time.*;
import java.util.*;

import okhttp3.*;

import static com.lorsavex.HomeTest.*;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My i-Card: its fields, the numbers dialog, the apps each row opens or refuses, the photo and QR screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileCardTest.MapGeocoder.class)
public class ProfileCardTest {

    /** The map's geocoder knows one address. */
    @Implements(Geocoder.class)
    public static class MapGeocoder {
        /**
         * A Robolectric shadow method that replaces Geocoder.getFromLocationName for every test in
         * this class.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            // Only the exact text "1 Main St" resolves. Any other address gets an empty list,
            // which is the case invalidValuesAreRefused relies on with "nowhere at all".
            if (name.equals("1 Main St")) {
                Address a = new Address(Locale.US);
                a.setLatitude(1.5);
                a.setLongitude(2.5);
                found.add(a);
            }
            return found;
        }
    }

    private static RequestBody t(String s) {
        // Wraps a string as a text/plain part for the multipart profileUpdate call.
        return RequestBody.create(MediaType.parse("text/plain"), s);
    }

    /** Jane's card as the profile editor leaves it (her QR image as photo), opened from the drawer. */
    private MainActivity openMyCard(String linkedin, String address) throws Exception {
        // A non-empty mobile makes signup send a country code as well; the card later shows this
        // number as "+1-5551234".
        String name = signup("Jane", "5551234");
        LoginResponse login = login(name);
        // Downloads the QR image from the URL in the login response so it can be uploaded as the
        // photo; readAllBytes needs Java 9 or later.
        byte[] png = new URL(login.getResult().getQr_code()).openStream().readAllBytes();
        // The parts are positional, and the nulls leave those fields out of the request. The
        // response is not checked here, so a refused update only shows up in the card assertions.
        WebServiceFactory.getInstance().profileUpdate(login.getResult().getToken(), null, null, null, t(address), null, t("5550000"),
                null, t("Engineer"), null, t("jane.doe"), t("https://twitter.com/jane"), t(linkedin), t("jane.s"), null,
                MultipartBody.Part.createFormData("photo_url", "me.png", RequestBody.create(MediaType.parse("image/png"), png)),
                null, null, null, null, null, t("www.jane.example"), t("Civil"), null, null, null, null, null, null, t("1"), null, null).execute();
        // A second login, so that the response and DataHolder carry the profile as just updated.
        MainActivity main = startMain(login(name));
        drawer(main, "My i-Card");
        // Compares exact classes, so a subclass of ProfileFragment would not pass.
        assertEquals(ProfileFragment.class, shown(main).getClass());
        return main;
    }

    /** Waits for an image loaded from the server; Picasso hands on its results after a short delay. */
    static void waitForImage(MainActivity main, int id) throws Exception {
        TestServer.idleUntil(() -> {
            // Each poll moves the main looper on by 250 ms, so Picasso's delayed delivery runs.
            // Polling goes on until the ImageView has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) main.findViewById(id)).getDrawable() != null;
        });
    }

    private static Intent clickRow(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the posted work first, so the activity started by the click is recorded before it
        // is read.
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void cardShowsFieldsAndRowsOpenTheirAppsPhotoAndQr() throws Exception {
        MainActivity main = openMyCard("https://www.linkedin.com/in/jane", "1 Main St");
        assertEquals("Jane Stone", text(main, R.id.txtName));
        assertEquals("Engineer (Civil)", text(main, R.id.txtDesignation));
        assertEquals("Acme Trading", text(main, R.id.txtCompanyName));
        assertEquals("+1-5551234", text(main, R.id.txtMobile));

        // CALL_PHONE is granted so that tapping a number starts a call; invalidValuesAreRefused
        // covers the case where it is not granted.
        grant("android.permission.CALL_PHONE");
        main.findViewById(R.id.layoutMobile).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        assertEquals("+1-5551234", ((TextView) numbers.findViewById(R.id.txtMobile)).getText().toString());
        assertEquals("+61-5550000", ((TextView) numbers.findViewById(R.id.txtHome)).getText().toString());
        numbers.findViewById(R.id.layoutHome).performClick();
        assertEquals("tel:+61-5550000", shadowOf(main).getNextStartedActivity().getDataString());

        Intent mail = clickRow(main, R.id.layoutEmail);
        // The mail row starts a chooser that wraps the real intent in EXTRA_INTENT, and that
        // intent's recipient is the email shown on the card.
        assertArrayEquals(new String[]{text(main, R.id.txtEmail)},
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("https://www.facebook.com/jane.doe", clickRow(main, R.id.layoutFacebook).getDataString());
        assertEquals("https://twitter.com/jane", clickRow(main, R.id.layoutTwitter).getDataString());
        assertEquals("https://www.linkedin.com/in/jane", clickRow(main, R.id.layoutLinkedin).getDataString());
        assertEquals("skype:jane.s?chat", clickRow(main, R.id.layoutSkype).getDataString());
        assertEquals("http://www.jane.example", clickRow(main, R.id.layoutWebsite).getDataString());
        // "1 Main St" resolves through MapGeocoder to latitude 1.5 and longitude 2.5, which are
        // sent with zoom 14.
        assertEquals("geo:1.5,2.5?z=14", clickRow(main, R.id.layoutAddress).getDataString());

        tap(main, R.id.imgUser);
        assertEquals(ProfilePhotoFragment.class, shown(main).getClass());
        // The photo screen's image is also found under the id imgqrcode.
        waitForImage(main, R.id.imgqrcode);
        backFromOtherScreen(main, ProfilePhotoFragment.class);
        // Returns from the photo screen to the card before the QR icon is tapped.
        main.onBackPressed();
        idle();
        tap(main, R.id.imgqrcode);
        assertEquals(QRCodeFragment.class, shown(main).getClass());
        assertEquals("Jane's Card", text(main, R.id.btnMyCard));
        waitForImage(main, R.id.imgqrcode);
        backFromOtherScreen(main, QRCodeFragment.class);
    }

    /** Opens another screen over this one and comes back to it, which shows its kept view again. */
    static void backFromOtherScreen(MainActivity main, Class<?> screen) {
        // Opening "My i-Card" from the drawer puts another screen over the current one, and back
        // should restore the screen passed in.
        drawer(main, "My i-Card");
        main.onBackPressed();
        idle();
        assertEquals(screen, shown(main).getClass());
    }

    @Test
    public void numbersWithUnknownOrMissingCountryShowBare() throws Exception {
        TestServer.start();
        User me = newUser("Kim", "Tester", "5550177");
        // With "99" as the country code, the mobile is shown without a prefix.
        me.setcc_mobile("99"); // no such country
        me.setHome_number("5550000");
        me.setcc_home(null);
        me.setOffice_number("5550001"); // its country is ""
        MainActivity main = startAs(me);
        drawer(main, "My i-Card");
        // The bare number, with no "+code-" prefix.
        assertEquals("5550177", text(main, R.id.txtMobile));
        main.findViewById(R.id.layoutMobile).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        assertEquals("5550177", ((TextView) numbers.findViewById(R.id.txtMobile)).getText().toString());
        assertEquals("5550000", ((TextView) numbers.findViewById(R.id.txtHome)).getText().toString());
        assertEquals("5550001", ((TextView) numbers.findViewById(R.id.txtOffice)).getText().toString());
        // The same User object is changed after startAs. Once it is reopened as "corporate", the
        // card's mobile line shows the office number, still bare.
        me.setType("corporate");
        me.setcc_office("99");
        drawer(main, "My i-Card");
        assertEquals("5550001", text(main, R.id.txtMobile));
    }

    @Test
    public void invalidValuesAreRefused() throws Exception {
        // "jane-doe" is not a URL, and "nowhere at all" has no geocoder result.
        MainActivity main = openMyCard("jane-doe", "nowhere at all");
        main.findViewById(R.id.layoutLinkedin).performClick();
        assertEquals("Please enter valid ID.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.layoutAddress).performClick();
        assertEquals("Please enter valid address.", ShadowToast.getTextOfLatestToast());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // installed activity handles an intent, so the Skype row takes its no-app path and shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.layoutSkype).performClick();
        assertEquals("Please check skype is not installed.", ShadowToast.getTextOfLatestToast());
        // no CALL_PHONE yet: the number is not called, the permission is asked for
        main.findViewById(R.id.layoutMobile).performClick();
        // Taps the mobile number inside the numbers dialog that the previous click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutMobile).performClick();
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // Without the permission, no call intent is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
