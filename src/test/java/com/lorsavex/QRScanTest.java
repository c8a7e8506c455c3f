/*
 * Robolectric tests of the QR scanner, run against the test server with fresh accounts.
 * openScanner starts the scan activity from the drawer, render draws a QR image of any text with
 * ZXing, and scan hands that image's pixels to the reader view and drains the main looper so the
 * result is handled before the asserts. Each test grants permissions, signs a user in with
 * startAs, scans a code, and then checks the relation on the server, the phone-book writes, the
 * dialog and the next activity started. Static state carries over between tests:
 * ShadowMediaPlayer's provider and listener, and the signed-in user, which tearDown clears.
 */
package com.lorsavex;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.QRCodeScanActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.fragments.ProfileFragment;
import com.lorsavex.fragments.QRCodeScanFragment;
import com.lorsavex.fragments.UserProfileFragment;
import com.lorsavex.retrofit.response.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static com.lorsavex.ContactListTest.*;
import static com.lorsavex.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner: a scanned share link adds the contact, also to the phone book. */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {

    /**
     * Runs after every test, pass or fail: signOut finishes and closes each MainActivity that
     * startAs recorded and clears the user and token, so no test inherits a signed-in screen.
     */
    @After
    public void tearDown() {
        signOut();
    }

    /** The scanner as the drawer opens it, once the camera is allowed. */
    static QRCodeScanActivity openScanner(MainActivity main) {
        // Gives every media source a 200 ms duration and no preparation delay, so the shadow
        // player can prepare and start the scanner's sound instead of rejecting an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // With the camera already granted, the entry starts the scanner. Without it the entry only
        // asks for the permission, as the last test shows.
        drawer(main, "QRCode Scanner");
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the drawer started some other screen.
        assertEquals(QRCodeScanActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its reader view exists
        // before a frame is fed to it.
        return Robolectric.buildActivity(QRCodeScanActivity.class, next).setup().get();
    }

    /** Hands the reader one camera frame (ARGB pixels) holding the image. */
    static void scan(QRCodeScanActivity scanner, BufferedImage image) {
        // getRGB with scansize w returns a row-major array of w*h ARGB ints. decodeFrame takes
        // that array along with the same width and height.
        int w = image.getWidth(), h = image.getHeight();
        ((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).decodeFrame(image.getRGB(0, 0, w, h, null, 0, w), w, h);
        // Result handling may be posted to the main looper; idling runs it before the caller
        // asserts.
        idle();
    }

    /**
     * Encodes the text into a 300x300 bit matrix and paints set modules opaque black and the
     * others opaque white.
     */
    static BufferedImage render(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return image;
    }

    @Test
    public void scannedCodeAddsContactBeepsSavesToPhoneAndViewsCard() throws Exception {
        // Must come before newUser, because api() works only once TestServer.start() has set the
        // service address.
        TestServer.start();
        User me = newUser("Quincy"), kim = newUser("Kim", "Tester", "5550177");
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer the app creates; the first one is checked below as the beep.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Granting both permissions up front makes the drawer open the scanner directly.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = startAs(me);
        QRCodeScanActivity scanner = openScanner(main);
        // The scanner still asked for WRITE_CONTACTS, even though it was already granted.
        assertTrue(Arrays.asList(shadowOf(scanner).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));

        // Kim's code is read over HTTP from the image URL the server returned for that account.
        scan(scanner, ImageIO.read(new URL(kim.getQr_code())));
        // the beep: started, or already played out as the clock moved on
        assertTrue(Arrays.asList(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
                .contains(shadowOf(players.get(0)).getState()));
        // The add request is answered asynchronously, so this waits until the result dialog
        // exists.
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("friend", relation(me, kim));

        // written to the phone's contacts: name and mobile
        List<String> values = new ArrayList<>();
        // The shadow resolver records the batch operations applied under the contacts authority.
        // Their toString texts are matched loosely for the name and number.
        for (ContentProviderOperation op : shadowOf(scanner.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)) {
            values.add(op.toString());
        }
        // On failure the message lists every recorded operation.
        assertTrue(values.toString(), values.toString().contains("Kim Tester") && values.toString().contains("5550177"));

        // View Card: MainActivity opens with that user's card
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Tapping View Card finishes the scanner as well as starting the card.
        assertTrue(scanner.isFinishing());
        Intent card = shadowOf(scanner).getNextStartedActivity();
        // a standard launch mode: Android makes a new MainActivity for it (singleTask would hand it to onNewIntent)
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, main.getPackageManager().getActivityInfo(card.getComponent(), 0).launchMode);
        // The card intent is built into a second MainActivity, as the launch-mode check above
        // expects.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, card).setup().get();
        idle();
        // shown is whatever fragment sits in mainFrameLayout; here it must be Kim's profile.
        assertTrue(shown(shown) instanceof UserProfileFragment);
        assertEquals("Kim Tester", ((TextView) shown.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void aCardNamingAnotherHostSendsTheTokenOnlyToTheService() throws Exception {
        TestServer.start();
        User me = newUser("Hugo"), kim = newUser("Kim");
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port on loopback only, so the other host's address is
        // known only once the server is created.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            // Length -1 sends a 404 with no body. The handler exists only to record which paths
            // were asked for.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        other.start();
        try {
            grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_CONTACTS);
            QRCodeScanActivity scanner = openScanner(startAs(me));
            // The link puts an unrelated host in front of /add/id/ plus the Base64 of Kim's id.
            // The app must take the id from it but call only the service.
            scan(scanner, render("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + other.getAddress().getPort()
                    + "/add/id/" + Base64.getEncoder().encodeToString(kim.getId().getBytes("UTF-8"))));
            // Waits out the pending work while the other server is still up, so any request sent
            // to it would have been recorded.
            TestServer.settle();
        } finally {
            // Stops the extra server even when the scan throws; 0 means no grace period.
            other.stop(0);
        }
        // An empty list means no path at all reached the other host, so the token was never sent
        // there.
        assertEquals("[]", asked.toString());
        assertEquals("friend", relation(me, kim));
    }

    @Test
    public void scanScreenInTheAppShowsRefusalAndAddedContactsCard() throws Exception {
        LoginResponse me = HomeTest.login(HomeTest.signup("Rita", ""));
        String kim = me.getSharePath() + "/" + Base64.getEncoder().encodeToString(newUser("Kim").getId().getBytes());
        grant(Manifest.permission.CAMERA);
        MainActivity main = HomeTest.startMain(me);
        // First a link whose id the server does not find, then Kim's. Each pass gets a fresh scan
        // fragment.
        for (String link : new String[]{me.getSharePath() + "/eA==", kim}) {
            QRCodeScanFragment scan = QRCodeScanFragment.newInstance();
            main.addDockableSupportFragment(scan, "scan");
            ProfileCardTest.backFromOtherScreen(main, QRCodeScanFragment.class);
            BufferedImage code = render(link);
            ((QRCodeReaderView) scan.getView().findViewById(R.id.qrdecoderview)).decodeFrame(code.getRGB(0, 0, 300, 300, null, 0, 300), 300, 300);
            // Waits until a dialog not only exists but is showing, since one from the first pass
            // may still be the latest.
            TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            alertButton(DialogInterface.BUTTON_POSITIVE);
            // "User not found." and OK: back to Home; "Contact successfully added." and View Card: Kim's card over Home
            assertEquals(link.equals(kim) ? ProfileFragment.class : HomeFragment.class, shown(main).getClass());
        }
        // After both passes exactly two back-stack entries remain, with Kim's card on top.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Kim Tester", ((TextView) shown(main).getView().findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void plainTextClosesAndRefusalShowsServersMessage() throws Exception {
        TestServer.start();
        User me = newUser("Olga");
        MainActivity main = startAs(me);
        // without the camera the entry only asks for it; granted, the user stays and taps again
        drawer(main, "QRCode Scanner");
        // Without the camera permission the drawer entry only requested it, with nothing else.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        grant(Manifest.permission.CAMERA);
        // Robolectric does not deliver permission results by itself, so the granted result is
        // handed back to the activity by hand.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Drains every started intent; each must lack a component, so no activity such as sign-in
        // was launched.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // only the permission request, no sign-in
        }
        assertTrue(!main.isFinishing());
        QRCodeScanActivity scanner = openScanner(main);
        // Text that is not a share link makes the scanner close without a dialog.
        scan(scanner, render("just some text"));
        assertTrue(scanner.isFinishing());

        // one's own code: the server refuses and its message is shown
        scanner = openScanner(main);
        // Scanning the user's own code sends the add request for oneself.
        scan(scanner, ImageIO.read(new URL(me.getQr_code())));
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You cannot do this with your own account.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
