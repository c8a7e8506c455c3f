/*
 * Builds a side-drawer menu and turns each tapped row into a navigation action in the host main
 * activity. When the view is created, the rows are added to a sectioned adapter and attached to
 * the list. A click listener then matches the tapped row's text against fixed labels to open a
 * screen, start an activity, request a permission or call logout. After that it resets the
 * hamburger and closes the drawer. setUp must be given the drawer layout before openDrawer or any
 * row tap, because both use the stored layout. setNames writes a name and id into static fields
 * that the Share row reads, and setUserName fills the header from the user held in DataHolder.
 */
package com.lorsavex.fragments;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavex.activities.EditProfileCorporationActivity;
import com.lorsavex.activities.EditProfileIndividualActivity;
import com.lorsavex.activities.QRCodeScanActivity;
import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fcm.MyFirebaseMessagingService;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.fragments.contact.MenuAdapter;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.PermissionHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.interfaces.ImageDelegate;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class NavigationDrawerFragment extends BaseSupportFragment implements ImageDelegate {

    /**
     * Assigned only in setUp. openDrawer and closeDrawer call it directly, so they throw a
     * NullPointerException if setUp has not run yet.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Registered as the drawer listener in setUp. Its open and close callbacks only call the
     * superclass.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    MenuAdapter menuAdapter;
    ListView menuList;
    CircleImageView imgUser;
    TextView navName;
    View parentView;

    /**
     * Static, so a single name and id pair is shared by every instance of this fragment. It is
     * written only through setNames and read by the Share branch.
     */
    static String shareName, shareId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in parentView so that InitializeVariable can look up the list,
        // image and name views inside it.
        parentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // InitializeVariable must run first, because setListener uses menuList and that field
        // is assigned there.
        InitializeVariable();
        setListener();
    }

    private void setListener() {

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The fragment now in the main frame. Several branches compare its simple class
                // name so that tapping the screen already shown does not add a second copy. Those
                // branches therefore need some fragment to be present in the frame.
                final Fragment fragment = getFragmentManager().findFragmentById(R.id.mainFrameLayout);

                // Each branch compares the adapter's text at the tapped position, ignoring case.
                // Renaming a row in setNavListData means changing the matching string here too, or
                // the tap only closes the drawer.
                if (menuAdapter.mData.get(position).equalsIgnoreCase("Contact List")) {
                    // With no pending contact-list notification and no sign-in badge count, the
                    // list opens with a null argument, and only if it is not already shown.
                    // Otherwise it is always added with true, and then both counters are reset.
                    // setBadge runs after the notification reset.
                    if (MyFirebaseMessagingService.Contact_List == null && SignInActivity.BadgeCLNo == null) {
                        if (!fragment.getClass().getSimpleName().equalsIgnoreCase(ContactListFragment.class.getSimpleName())) {
                            getMainActivity().addDockableSupportFragmentWithAnim(ContactListFragment.newInstance(null), ContactListFragment.class.getSimpleName());
                        }
                    } else {
                        getMainActivity().addDockableSupportFragment(ContactListFragment.newInstance(true), ContactListFragment.class.getSimpleName());
                        // The instance exists only to call setBadge. resetContactList is static
                        // and runs on the class.
                        MyFirebaseMessagingService myFirebaseMessagingService = new MyFirebaseMessagingService();
                        MyFirebaseMessagingService.resetContactList();
                        myFirebaseMessagingService.setBadge(getContext());
                        SignInActivity.resetBadgeCLNo();
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Blocked Contacts")) {
                    if (!fragment.getClass().getSimpleName().equalsIgnoreCase(BlockUsersFragment.class.getSimpleName())) {
                        getMainActivity().addDockableSupportFragmentWithAnim(BlockUsersFragment.newInstance(), BlockUsersFragment.class.getSimpleName());
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Group")) {
                    if (!fragment.getClass().getSimpleName().equalsIgnoreCase(GroupFragment.class.getSimpleName())) {
                        getMainActivity().addDockableSupportFragmentWithAnim(GroupFragment.newInstance(), GroupFragment.class.getSimpleName());
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Website")) {
                    intentApp("https://www.company.example/");
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Chats")) {
                    // chno is set to "0" before the chat list opens.
                    DataHolder.getInstance().chno = "0";
                    getMainActivity().addDockableSupportFragmentWithAnim(new AllChatFragment(), AllChatFragment.class.getSimpleName());
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Invite")) {
                    // Invite opens only if READ_CONTACTS is already granted. The cached local
                    // contacts are cleared first, and a RuntimeException while opening is
                    // swallowed. Without the permission, this tap only requests it and opens
                    // nothing.
                    if (PermissionHelper.isAuthorized(getContext(), Manifest.permission.READ_CONTACTS)) {
                        try {
                            DataHolder.getInstance().localContacts.clear();
                            getMainActivity().addDockableSupportFragmentWithAnim(new InviteContactFragment(), InviteContactFragment.class.getSimpleName());
                        } catch (RuntimeException e) {
                        }
                    } else {
                        PermissionHelper.requestForPermission(getContext(), PermissionHelper.CONTACT);
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("My i-Card")) {
                    // Opens the profile screen for the signed-in user held in DataHolder.
                    getMainActivity().addDockableSupportFragmentWithAnim(ProfileFragment.newInstance(DataHolder.getInstance().getUser()), ProfileFragment.class.getSimpleName());
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Edit Profile")) {
                    // Exact, case-sensitive match. Any other type, including "corporate" or a
                    // different casing, goes to the corporation editor.
                    if (DataHolder.getInstance().getUser().getType().equals("individual")) {
                        getMainActivity().changeActivity(EditProfileIndividualActivity.class, false);
                    } else {
                        getMainActivity().changeActivity(EditProfileCorporationActivity.class, false);
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Log out")) {
                    logout();
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("QRCode Scanner")) {
                    // Same pattern as Invite, with the camera permission. Here, a RuntimeException
                    // from starting the scanner is shown to the user as a toast with its message.
                    if (PermissionHelper.isAuthorized(getContext(), Manifest.permission.CAMERA)) {
                        try {
                            getMainActivity().changeActivity(QRCodeScanActivity.class, false);

                        } catch (RuntimeException e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        PermissionHelper.requestForPermission(getContext(), PermissionHelper.CAMERA);
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Contact Requests")) {
                    // Only when the requests screen is not already shown, this clears the
                    // notification counter and refreshes the badge. It then calls lastSeen with
                    // "0" and "1", resets the sign-in counter and opens the screen with an empty
                    // argument. Tapping the row while the screen is shown leaves every counter
                    // untouched.
                    if (!fragment.getClass().getSimpleName().equalsIgnoreCase(ContactRequestsFragment.class.getSimpleName())) {
                        MyFirebaseMessagingService myFirebaseMessagingService = new MyFirebaseMessagingService();
                        MyFirebaseMessagingService.resetContactRequest();
                        myFirebaseMessagingService.setBadge(getContext());
                        DataCenter.getInstance().lastSeen("0", "1", null);
                        SignInActivity.resetBadgeCRNo();
                        getMainActivity().addDockableSupportFragmentWithAnim(ContactRequestsFragment.newInstance(""), ContactRequestsFragment.class.getSimpleName());
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("General Search")) {
                    if (!fragment.getClass().getSimpleName().equalsIgnoreCase(RecommendationFragment.class.getSimpleName())) {
                        getMainActivity().addDockableSupportFragmentWithAnim(RecommendationFragment.newInstance(""), RecommendationFragment.class.getSimpleName());
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Share")) {
                    if (DataHolder.getInstance().getUser().getId().equals(DataHolder.getInstance().getUser().getId())) {
                        // The stored shareName and shareId are passed only if a fragment tagged
                        // "UserProfileFragment" exists and is visible. Otherwise null name and id
                        // are passed.
                        UserProfileFragment userProfileFragment = (UserProfileFragment) getMainActivity().getSupportFragmentManager().findFragmentByTag("UserProfileFragment");
                        if (userProfileFragment != null && userProfileFragment.isVisible()) {
                            shareClick(DataHolder.getInstance().getUser(), shareName, shareId);
                        } else {
                            shareClick(DataHolder.getInstance().getUser(), null, null);
                        }
                    } else {
                        if (DataHolder.getInstance().getUser().getFollow_status() != null && DataHolder.getInstance().getUser().getFollow_status().equals("1")) {
                            UserProfileFragment userProfileFragment = (UserProfileFragment) getMainActivity().getSupportFragmentManager().findFragmentByTag("UserProfileFragment");
                            if (userProfileFragment != null && userProfileFragment.isVisible()) {
                                shareClick(DataHolder.getInstance().getUser(), shareName, shareId);
                            } else {
                                shareClick(DataHolder.getInstance().getUser(), null, null);
                            }
                        } else {
                            // Reached when the follow status is null or anything other than "1".
                            UIHelper.showShortToastInCenter(myDockActivity, "You can only share the profiles of your contacts.");
                        }
                    }
                } else if (menuAdapter.mData.get(position).equalsIgnoreCase("Deactivate")) {
                    deactivate();
                }

                // Runs after every tap, including one whose text matches no branch, so the
                // hamburger is always reset and the drawer always closed.
                getMainActivity().setHamburger();

                closeDrawer();
                Log.d("Nav item", menuAdapter.mData.get(position));
            }
        });
    }

    /**
     * Needs parentView from onCreateView. The adapter is filled before it is set on the list, so
     * the list shows every row at once.
     */
    private void InitializeVariable() {
        menuList = (ListView) parentView.findViewById(R.id.navList);
        imgUser = (CircleImageView) parentView.findViewById(R.id.userImage);
        navName = (TextView) parentView.findViewById(R.id.navName);
        menuAdapter = new MenuAdapter(getContext());
        setNavListData();
        menuList.setAdapter(menuAdapter);
    }

    /**
     * Defines the row order, with section headers grouping the rows. Each item label must equal,
     * ignoring case, a label tested in the click listener, or tapping it does nothing but close
     * the drawer.
     */
    private void setNavListData() {

        menuAdapter.addSectionHeaderItem("Contacts");
        menuAdapter.addItem("Contact List");
        menuAdapter.addItem("Chats");
        menuAdapter.addItem("Blocked Contacts");
        menuAdapter.addItem("Contact Requests");
        menuAdapter.addItem("Group");
        menuAdapter.addItem("My i-Card");
        menuAdapter.addItem("Invite");

        menuAdapter.addSectionHeaderItem("Others");
        menuAdapter.addItem("General Search");
        menuAdapter.addItem("QRCode Scanner");
        menuAdapter.addItem("Share");
        menuAdapter.addItem("Website");

        menuAdapter.addSectionHeaderItem("Setting");
        menuAdapter.addItem("Edit Profile");
        menuAdapter.addItem("Log out");

    }

    /**
     * Called by the host with its drawer layout and toolbar. The toggle links the two, and
     * setDrawerListener replaces any listener set on the layout before.
     */
    public void setUp(DrawerLayout drawerLayout, final Toolbar toolbar) {

        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void openDrawer() {
        // Gravity.END is the trailing edge, the right side in a left-to-right layout. closeDrawer
        // uses the same edge.
        mDrawerLayout.openDrawer(Gravity.END);
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * A non-null, non-corporate user (type compared ignoring case) gets "first last" and an image
     * from Utils.getImage, or the default avatar if that returns null. Otherwise, a non-null user
     * gets the company name and, if the logo URL is non-empty, a Picasso load with the avatar as
     * placeholder. With no user, nothing changes. This requires InitializeVariable to have run.
     */
    public void setUserName() {
        if (DataHolder.getInstance().getUser() != null && !DataHolder.getInstance().getUser().getType().equalsIgnoreCase("corporate")) {
            if (DataHolder.getInstance().getUser() != null) {
                navName.setText(DataHolder.getInstance().getUser().getF_name() + " " + DataHolder.getInstance().getUser().getL_name());

                Bitmap bitmap = Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImage", NavigationDrawerFragment.this);
                if (bitmap != null) {
                    imgUser.setImageBitmap(bitmap);
                } else {
                    imgUser.setImageResource(R.drawable.avator1);
                }
            }

        } else {
            if (DataHolder.getInstance().getUser() != null) {
                navName.setText(DataHolder.getInstance().getUser().getCompany());
                if (DataHolder.getInstance().getUser().getCompany_logo() != null && !DataHolder.getInstance().getUser().getCompany_logo().equalsIgnoreCase("")) {
                    Picasso.get()
                            .load(DataHolder.getInstance().getUser().getCompany_logo())
                            .placeholder(R.drawable.avator1)
                            .into(imgUser);

                }
            }

        }
    }

    /**
     * Passed to Utils.getImage by setUserName, but it does nothing, so the header changes only
     * when setUserName is called.
     */
    @Override
    public void ImageDelegate(String imagePath) {

    }

    /**
     * Makes the list redraw its rows from the adapter's current data.
     */
    public void update() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Overwrites the static pair shared by all instances. The values stay until the next call.
     */
    public static void setNames(String name, String id) {
        shareName = name;
        shareId = id;
    }
}
