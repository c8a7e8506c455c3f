package com.lorsavex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorsavex.androidapp.R;
import com.lorsavex.fcm.MyFirebaseMessagingService;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.interfaces.LoadingListener;
import com.lorsavex.ui.views.TitleBar;

/**
 * Activity that docks fragments into one frame: every fragment replaces the current one and goes
 * on the back stack under its tag.
 */
public abstract class DockActivity extends BaseActivity implements LoadingListener {

    public abstract int getDockFrameLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The docked fragment now on screen sets up the title bar (header_main) for itself.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                TitleBar titleBar = (TitleBar) findViewById(R.id.header_main);
                if (titleBar != null && f.getId() == getDockFrameLayoutId() && f instanceof BaseSupportFragment) {
                    titleBar.reset();
                    ((BaseSupportFragment) f).setTitleBar(titleBar);
                }
            }
        }, false);
    }

    public abstract boolean isLoggedIn();

    public void addDockableSupportFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(getDockFrameLayoutId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void addDockableSupportFragmentWithAnim(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right, R.anim.in_from_left, R.anim.out_to_right)
                .replace(getDockFrameLayoutId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Pops every back-stack entry above the first {@code entry} ones, e.g. 1 keeps only Home.
     */
    public void popBackStackTillEntry(int entry) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > entry) {
            manager.popBackStack(manager.getBackStackEntryAt(entry).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * True while a contact request, recent contact or chat count is pending, from a push or from
     * sign-in.
     */
    public boolean IsPush() {
        String chats = DataHolder.getInstance().chno;
        return MyFirebaseMessagingService.Contact_Request != null || MyFirebaseMessagingService.Contact_List != null
                || SignInActivity.BadgeCRNo != null || SignInActivity.BadgeCLNo != null
                || (chats != null && !chats.trim().isEmpty() && !chats.equals("0"));
    }

    @Override
    public void onBackPressed() {
        // The last entry is the home screen: leave instead of showing an empty frame.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
