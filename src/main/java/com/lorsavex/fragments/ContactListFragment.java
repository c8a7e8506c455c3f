/*
 * Shows the followed contacts of the user held by DataHolder in a pull-to-refresh list, and
 * mirrors them in a local ORMLite table so a cached list can appear before the server answers when
 * there is no network. onResume, a pull from the top and the search action each reset pageCount to
 * 1 and call showContacts, which ends in getContacts. The server reply arrives in
 * responseFromServer, which rebuilds the shared users list, replaces cached rows on the first page
 * and refills contactAdapter. The letter index and the search box's text watcher only filter users
 * already loaded. Long-press options send block or remove requests whose replies trigger a fresh
 * first-page load.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.fragments.ContactOptionsFragment.ContactButtonClicked;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListFragment extends BaseContactFragment implements OnItemClickListener, OnItemLongClickListener, WebRequestInterface {

    protected static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * Set when a pull starts a load and cleared when any EntityArrayResponse arrives, so repeated
     * pull events during one load do not start more requests.
     */
    boolean isCalled = false;
    /**
     * When true, getContacts asks for recent contacts instead of the full list, onResume titles
     * the screen Recent Contacts, and responseFromServer keeps users even when their follow status
     * is not "1".
     */
    boolean isRecentAddedContact = false;

    /**
     * Assigned in onViewCreated and used to read cached contacts offline and to delete and
     * recreate cached rows when a page arrives.
     */
    RuntimeExceptionDao<User, Integer> simpleDao;

    /**
     * The keyword goes into the static name field shared by every instance, not into the new
     * fragment; onViewCreated copies it into the search box.
     */
    public static ContactListFragment newInstance(String keyword) {
        ContactListFragment.name = keyword;
        return new ContactListFragment();
    }

    /**
     * Leaves the static name untouched, so the search box starts with whatever keyword was last
     * stored.
     */
    public static ContactListFragment newInstance(boolean isRecentAddedContact) {
        ContactListFragment contactListFragment = new ContactListFragment();
        contactListFragment.isRecentAddedContact = isRecentAddedContact;
        return contactListFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the screen follow the device orientation, whatever the activity requested before.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        simpleDao = getHelper().getContactsDataDao();

        mPullRefreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
                // Only a pull from the top reloads; restarting at page 1 makes responseFromServer
                // replace the list instead of appending to it.
                if (direction.equals(Mode.PULL_FROM_START)) {
                    if (!isCalled) {
                        pageCount = 1;
                        showContacts();
                        isCalled = true;
                        Log.e("refresh", "pull to refresh");
                    }
                }
            }
        });

        txtSearch.setText(name);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        txtSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty box does nothing, but the search action is still consumed because
                    // true is returned either way.
                    if (!Utils.isEmptyOrNull(txtSearch.getText().toString())) {
                        pageCount = 1;
                        // Storing the text in name matters offline: showContacts shows the cached
                        // list only when name is empty, while getContacts sends the box text
                        // itself.
                        name = txtSearch.getText().toString();
                        showContacts();
                    }
                    return true;
                }
                return false;
            }
        });
        
        alphabatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				clearField();
				
				// Every entry after the first filters the loaded users through filterStart with
				// that entry's string, with no server call, and warns when nothing matches.
				if (position>0){
					String alphabatChar = (String) parent.getItemAtPosition(position);
					List<User> tempList = BaseSupportFragment.filterStart(alphabatChar,users);
					if(tempList.size()==0){
						getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No Contact found from keyword "+alphabatChar);
					}
					// The adapter is cleared, refilled and set again so only the filtered rows
					// show; users itself stays whole for later filters.
					contactAdapter.clearList();
					contactAdapter.addAll(tempList);
					mListView.setAdapter(contactAdapter);
				}
				else if (position==0){
					// First entry lists contacts starting with a number
					List<User> tempList = BaseSupportFragment.filterStartWithNumber(users);
					contactAdapter.clearList();
					contactAdapter.addAll(tempList);
					mListView.setAdapter(contactAdapter);
				}
			}
        	
        });

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Runs on every text change after this watcher is added, including an emptied box,
                // and filters only the users already loaded.
                List<User> tempList = BaseSupportFragment.filter(cs.toString(), users, true);
                contactAdapter.clearList();
                contactAdapter.addAll(tempList);
                mListView.setAdapter(contactAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Offline, posts a main-thread task that shows cached contacts and then still calls
     * getContacts; online, goes straight to the server. Either way the final list is built in
     * responseFromServer.
     */
    private void showContacts() {

        // Collects the cached rows to keep; declared final so the posted task can fill it.
        final List<User> temUserList = new ArrayList<>();

        if (!NetworkHelper.isNetworkAvailable(activtyReference)) {
            // Without network, show the cached contacts before requesting
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    users = simpleDao.queryForAll();
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            Applog.Debug("====>", users.get(i).getId());
                            // Keeps only rows with follow status "1" whose id differs from the
                            // current user's, so the user never appears in their own list.
                            if (users.get(i).getFollow_status() != null && users.get(i).getFollow_status().equals("1") && !users.get(i).getId().equals(DataHolder.getInstance().getUser().getId())) {
                                temUserList.add(users.get(i));
                            }
                        }
                        // users is emptied and refilled in place with the kept rows, then sorted
                        // by UserNameComparator.
                        users.clear();
                        users.addAll(temUserList);
                        contactAdapter.clearList();
                        Collections.sort(users, User.UserNameComparator);
                        // With a keyword stored, the cached list is not shown and the adapter
                        // stays empty until the server reply fills it.
                        if (Utils.isEmptyOrNull(name)) {
                            contactAdapter.addAll(users);
                            mListView.setAdapter(contactAdapter);
                        }
                    }
                    // The server request is still made after the cache is shown; its reply decides
                    // the final list.
                    getContacts();
                }

            });
        } else {
            getContacts();
        }
    }

    // ================================================================================
    // SERVER OPERATIONS
    // ================================================================================

    private void getContacts() {
        // Both requests send the current search box text, the page size and pageCount, and report
        // back to this fragment through WebRequestInterface.
        if (isRecentAddedContact) {
            DataCenter.getInstance().recentContacts(txtSearch.getText().toString(), size, pageCount, this);
        } else {
            DataCenter.getInstance().getContacts(txtSearch.getText().toString(), size, pageCount, this);
        }
    }

    /**
     * The reply is a plain WebResponse, handled by the last branch of responseFromServer, which
     * hides this loader and reloads on success.
     */
    private void blockUser(String followingId) {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().blockUser(followingId, this);
    }

    private void removeContact(String followingId) {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().removeContact(followingId, this);
    }

    // ================================================================================
    // OVERRIDDEN CALLBACKS
    // ================================================================================

    @Override
    public void onResume() {
        super.onResume();
        if (isRecentAddedContact) {
            getMainActivity().setTitle("Recent Contacts");
        } else {
            getMainActivity().setTitle("Contact List");
        }

        // Each return to the screen reloads from page 1, which makes responseFromServer replace
        // the cached rows.
        pageCount = 1;
        showContacts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activtyReference is used for the network check, dialogs and toasts; the cast requires
        // the host to be a MainActivity.
        activtyReference = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, including isRecentAddedContact, across configuration changes, which
        // can happen since orientation is left unlocked.
        setRetainInstance(true);
    }


    @Override
    public void setTitleBar(final TitleBar titleBar) {
        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setHeadingText("Contact List");
        if (getDockActivity().IsPush())
            titleBar.showRightButton(R.drawable.icon_setting_push);
        else
            titleBar.showRightButton(R.drawable.icon_setting);

        titleBar.hideAddButton();

        titleBar.setOnRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment passed here comes from newInstance(null), which also resets the
                // shared static name to null.
                popup(titleBar.btnRight, DataHolder.getInstance().getUser(), ContactListFragment.newInstance(null));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearField();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // databaseHelper is nulled after the release so a later call does not release the helper
        // again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {

        clearField();
        User userObj = (User) parent.getItemAtPosition(pos);
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(userObj, ContactListFragment.class.getSimpleName()), UserProfileFragment.class.getSimpleName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        User userObj = (User) parent.getItemAtPosition(pos);
        AddContactOptionDialog(userObj);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    public void AddContactOptionDialog(final User user) {
        ContactOptionsFragment newFragment = ContactOptionsFragment.newInstance();
        newFragment.setContactButtonClicked(new ContactButtonClicked() {

            @Override
            public void onClicked(String name) {
                // The options fragment reports the tapped button's label; any label other than
                // Block Contact is treated as remove.
                if (name.equals("Block Contact"
                )) {
                    DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            blockUser(user.getId());
                        }
                    }, R.string.message_block).show();
                } else {
                    DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeContact(user.getId());
                        }
                    }, R.string.message_unfollow).show();
                }
            }

        });
        newFragment.show(getFragmentManager(), null);
    }

    // ================================================================================
    // OVERRIDDEN HTTP CALLBACK
    // ================================================================================

    @Override
    public void responseFromServer(WebResponse response) {

        // Contact pages arrive as EntityArrayResponse; any other response type is handled as the
        // result of a block or remove request.
        if (response instanceof EntityArrayResponse) {

            EntityArrayResponse userListResponse = (EntityArrayResponse) response;

            // Cleared for every list reply, successful or not, so the next pull can reload.
            isCalled = false;

            if (userListResponse.getStatus().equals("Success")) {

                if (userListResponse.getResult() != null) {

                    // A first page replaces everything: the cached row of each current user is
                    // deleted and users is emptied before new rows are added, while later pages
                    // append. Example: pageCount 1 with 5 old users deletes those 5 rows, then
                    // adds the new page.
                    if (pageCount == 1) {
                        if (users.size() > 0) {
                            try {
                                for (int k = 0; k < users.size(); k++) {
                                    simpleDao.delete(users.get(k));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        users.clear();
                    }

                    for (int i = 0; i < userListResponse.getResult().size(); i++) {

                        User filteredUser = (User) userListResponse.getResult().get(i);

                        try {
                            // Followed contacts (status "1") other than the current user are kept;
                            // in recent mode the rest are kept too, and each of those also sends a
                            // lastSeen request with no callback.
                            if (filteredUser.getFollow_status() != null && filteredUser.getFollow_status().equals("1") && !filteredUser.getId().equals(DataHolder.getInstance().getUser().getId())) {
                                users.add(filteredUser);
                            } else if (isRecentAddedContact) {
                                users.add(filteredUser);
                                DataCenter.getInstance().lastSeen("3", "2", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Every returned user is written to the cache, whether kept in the
                            // list or not; a failed insert is only printed.
                            simpleDao.create(filteredUser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // With no users left the adapter is only notified, so an empty list shows.
                    contactAdapter.clearList();

                    if (users != null && users.size() > 0) {
                        Collections.sort(users, User.UserNameComparator);                        
                        contactAdapter.addAll(users);
                        mListView.setAdapter(contactAdapter);
                    } else
                        contactAdapter.notifyDataSetChanged();

                } else {

                    // A null result whose message contains "No" on page 1 means there are no
                    // contacts, so the cache rows and the list are wiped; on later pages only the
                    // warning is shown.
                    if (userListResponse.getMessage().contains("No") && (pageCount == 1)) {

                        if (users.size() > 0) {
                            for (int j = 0; j < users.size(); j++) {
                                User user = new User();
                                user = users.get(j);
                                simpleDao.delete(user);
                            }
                        }
                        users.clear();
                        contactAdapter.clearList();
                    }
                    if (getMainActivity() != null) {
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No more contact found");
                    }
                }
            } else {
                // A failed status hides the loader, wipes the cache and list the same way when the
                // message signals no contacts on page 1, and shows the server's message.
                getMainActivity().hideSweetLoader();
                if (!Utils.isEmptyOrNull(userListResponse.getMessage()) && userListResponse.getMessage().contains("No") && (pageCount == 1)) {

                    if (users.size() > 0) {
                        for (int j = 0; j < users.size(); j++) {
                            User user = new User();
                            user = users.get(j);
                            simpleDao.delete(user);
                        }
                    }
                    users.clear();
                    contactAdapter.clearList();
                }
                if (getMainActivity() != null) {
                    getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", userListResponse.getMessage());
                }
            }

        } else {
            // Hides the loader opened by blockUser or removeContact.
            getMainActivity().hideSweetLoader();
            if (response != null) {
                // On success the list reloads from page 1 so the blocked or removed contact drops
                // out; a failure with an empty message shows nothing.
                if (response.getStatus().equals("Success")) {
                    UIHelper.showShortToastInCenter(activtyReference, response.getMessage());
                    contactAdapter.notifyDataSetChanged();
                    pageCount = 1;
                    showContacts();
                } else {
                    if (!Utils.isEmptyOrNull(response.getMessage())) {
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", response.getMessage());
                    }
                }
            } else {
                // A null response is reported to the user as no contacts found.
                getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No Contact found");
            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse response) {
    }

    @Override
    public void reloadView() {
    }
}
