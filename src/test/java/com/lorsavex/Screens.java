package com.lorsavex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.database.DatabaseHelper;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.helpers.BasePreferenceHelper;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.retrofit.WebServiceFactory;
import com.lorsavex.retrofit.iCardApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screen steps the test classes share: accounts, the signed-in start, the drawer, lists, dialogs. */
final class Screens {

    static final String PASSWORD = "secret1";

    private Screens() {
    }

    /** The app's web-service interface; only after TestServer.start(), which sets its address. */
    static iCardApi api() {
        return WebServiceFactory.getInstance();
    }

    /** A new individual account (first name, last name, mobile), logged in through the api(). */
    static User newUser(String first, String last, String mobile) throws Exception {
        String u = first.toLowerCase() + System.nanoTime();
        api().doSignup(u, u + "@test.example", "pw", mobile, "", "", first, "", last, "", "", "", "individual", "", "", "",
                "dev", "android").execute();
        return api().doLogin(u, "pw", "dev", "android", "0").execute().body().getResult();
    }

    static User newUser(String first) throws Exception {
        return newUser(first, "Tester", "");
    }

    /** Screens started by startAs, closed by signOut so that their sockets' listeners fall silent. */
    static final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    /** MainActivity as after a sign-in of this user, with an empty contacts cache: Home on screen. */
    static MainActivity startAs(User me) throws Exception {
        return startAs(me, Robolectric.buildActivity(MainActivity.class));
    }

    static MainActivity startAs(User me, ActivityController<MainActivity> screen) throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        db.getContactsDataDao().delete(db.getContactsDataDao().queryForAll());
        OpenHelperManager.releaseHelper();
        screens.add(screen);
        DataHolder.getInstance().setUser(me);
        DataHolder.getInstance().setToken(me.getToken());
        DataHolder.getInstance().setShareURL(null);
        DataHolder.getInstance().countries = api().getCountries().execute().body();
        SignInActivity.BadgeCLNo = null;
        SignInActivity.BadgeCRNo = null;
        new BasePreferenceHelper(RuntimeEnvironment.getApplication()).setLoginStatus(true);
        MainActivity main = screen.setup().get();
        idle();
        ShadowToast.reset();
        return main;
    }

    /** Closes the screens startAs opened and signs out, as other tests expect a fresh start. */
    static void signOut() {
        for (ActivityController<MainActivity> c : screens) {
            c.get().finish();
            c.close();
        }
        screens.clear();
        DataHolder.getInstance().setUser(null);
        DataHolder.getInstance().setToken(null);
    }

    /** Signs in through SignInActivity's form; returns the MainActivity it opens, showing Home. */
    static MainActivity signIn(String name, String password) throws Exception {
        grantStorage();
        SignInActivity signIn = start(SignInActivity.class);
        TestServer.idleUntil(() -> DataHolder.getInstance().countries != null);
        type(signIn, R.id.txtUsername, name);
        type(signIn, R.id.txtPassword, password);
        signIn.findViewById(R.id.btnLogin).performClick();
        MainActivity main = open(signIn, MainActivity.class);
        TestServer.idleUntil(() -> onHome(main));
        return main;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void grantStorage() {
        grant("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static Intent next(Activity activity, Class<?> expected) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Builds the activity that from started, after checking its class. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    static boolean onHome(MainActivity main) {
        idle();
        return shown(main) instanceof HomeFragment;
    }

    /** Opens the drawer with the toolbar button and taps the entry whose label starts with this. */
    static void drawer(MainActivity main, String label) {
        tap(main, R.id.header_btn_right);
        pick(main.findViewById(R.id.navList), label);
    }

    /** Picks the first entry of the list whose text starts with the prefix. */
    static void pick(ListView list, String prefix) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(prefix)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + prefix);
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

    static void choose(String title) {
        pick(popupList(), title);
    }

    /** The list of a pull-to-refresh contacts screen. */
    static ListView list(Fragment f) {
        return ((PullToRefreshListView) f.getView().findViewById(R.id.contacts_list)).getRefreshableView();
    }

    /** The text of each entry the list shows (its adapter's views; not the pull-to-refresh header), one string per row. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                out.add(entryText(list, i));
            }
        }
        return out;
    }

    private static String entryText(ListView list, int i) {
        StringBuilder s = new StringBuilder();
        collect(list.getAdapter().getView(i, null, list), s);
        return s.toString().trim();
    }

    static void collect(View v, StringBuilder s) {
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), s);
        }
    }

    /** The position of the first entry whose row shows this text. */
    static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) != null && entryText(list, i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    static void clickRow(ListView list, String text) {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    static void longPress(ListView list, String text) {
        int i = position(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        idle();
    }

    static void waitToast(String text) throws Exception {
        TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void alertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}
