/*
 * Shows followed contacts read only from the local ORMLite cache, with no server request, in a
 * pull-to-refresh list. onResume, a pull from the top and the search action each run showContacts,
 * which on a main-thread turn reloads users from the database, keeps those with a follow status
 * other than "0" except the user field's own row, sorts them by first name and fills
 * contactAdapter. The letter index and the search box's text watcher filter the already loaded
 * users. Tapping a row opens a profile, and a long press opens block and remove options that each
 * show a confirmation dialog.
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
import com.lorsavex.helpers.Utils;
import com.lorsavex.fragments.ContactOptionsFragment.ContactButtonClicked;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactListFragment2 extends BaseContactFragment implements OnItemClickListener, OnItemLongClickListener {

    protected static final String TAG = ContactListFragment2.class.getSimpleName();

    boolean isCalled = false;

    /**
     * The keyword goes into the static name field shared by every instance, not into the new
     * fragment.
     */
    public static ContactListFragment2 newInstance(String keyword) {
        ContactListFragment2.name = keyword;
        return new ContactListFragment2();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        mPullRefreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {

                // isCalled is set here and cleared when the load ends, so a pull reloads once.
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

        // Copies the shared static keyword into the box; showContacts applies the same keyword
        // when it fills the list.
        txtSearch.setText(name);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        txtSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Reruns the cache load with the new keyword; an empty box leaves name
                    // unchanged and still consumes the search action.
                    if (!Utils.isEmptyOrNull(txtSearch.getText().toString())) {
                        pageCount = 1;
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
				
				// Every entry, position 0 included, filters the loaded users through filterStart
				// with its own string and does not read the database.
				if (position>=0){
					String alphabatChar = (String) parent.getItemAtPosition(position);
					List<User> tempList = BaseSupportFragment.filterStart(alphabatChar,users);
					contactAdapter.clearList();
					contactAdapter.addAll(tempList);
					mListView.setAdapter(contactAdapter);
				}
			}
        	
        });
        
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Filters the loaded users on each text change without touching the database or
                // the static name.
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

    // Loads the cached contacts from the local database only
    private void showContacts() {

        final List<User> temUserList = new ArrayList<>();
        // The DAO is fetched on each call and captured by the posted task instead of being kept in
        // a field.
        final RuntimeExceptionDao<User, Integer> simpleDao = getHelper().getContactsDataDao();
        // Posting to the main looper runs the load on a later main-thread turn, after the current
        // callback returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                users.clear();
                users = simpleDao.queryForAll();
                // The adapter is emptied first, so an empty cache leaves the list blank.
                contactAdapter.clearList();
                if (users != null && users.size() > 0) {

                    for (int i = 0; i < users.size(); i++) {

                        // Keeps any status other than "0", not only "1", and drops the row whose
                        // id matches the user field's. Example: statuses "1", "0" and "2" keep the
                        // first and third rows.
                        if (users.get(i).getFollow_status() != null && !users.get(i).getFollow_status().equals("0") && !users.get(i).getId().equals(user.getId())) {
                            temUserList.add(users.get(i));
                        }
                    }

                    users.clear();
                    users.addAll(temUserList);

                    Comparator<User> alphabeticalComparator = new Comparator<User>() {
                        @Override
                        public int compare(User left, User right) {
                            // Sorts by first name ignoring case, so "bob" comes before "Carl".
                            return String.CASE_INSENSITIVE_ORDER.compare(left.getF_name().toString(), right.getF_name().toString());
                        }
                    };

                    Collections.sort(users, alphabeticalComparator);
                    // With a keyword set, only the rows matching it are shown.
                    contactAdapter.addAll(Utils.isEmptyOrNull(name) ? users : filter(name, users, true));
                    mListView.setAdapter(contactAdapter);
                }
                // Every load ends the pull, then lets the next pull reload.
                mPullRefreshListView.onRefreshComplete();
                isCalled = false;
            }

        });
    }

    // ================================================================================
    // OVERRIDDEN CALLBACKS
    // ================================================================================

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the list from the cache.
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
        activtyReference = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes, which can happen since orientation is
        // left unlocked.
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
        User user = (User) parent.getItemAtPosition(pos);
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(user, ContactListFragment2.class.getSimpleName()), UserProfileFragment.class.getSimpleName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        User userObj = (User) parent.getItemAtPosition(pos);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        AddContactOptionDialog(userObj);
        return true;
    }

    public void AddContactOptionDialog(final User user) {
        ContactOptionsFragment newFragment = ContactOptionsFragment.newInstance();
        newFragment.setContactButtonClicked(new ContactButtonClicked() {

            @Override
            public void onClicked(String name) {
                // The options fragment reports the tapped button's label; any label other than
                // Block Contact takes the unfollow dialog.
                if (name.equals("Block Contact")) {
                    DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           
                        }
                    }, R.string.message_block).show();
                } else {
                    DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }, R.string.message_unfollow).show();
                }
            }

        });
        newFragment.show(getFragmentManager(), null);
    }

}
