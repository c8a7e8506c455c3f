/*
 * Lists blocked contacts, meaning rows with follow status "0" other than the current user, and
 * lets a long press unblock one. onResume starts at page 1 and calls showContacts. When there is
 * no network, it first shows the matching rows cached in the ORMLite contacts table. In every case
 * it then asks DataCenter for the list and passes this fragment as the WebRequestInterface.
 * Replies are handled in responseFromServer: list replies rebuild users, refresh the cache and the
 * adapter, and clear isCalled. Any other reply is taken as an unblock result and reloads page 1.
 * Pull gestures and the keyboard search action also lead into showContacts.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockUsersFragment extends BaseContactFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WebRequestInterface {
    protected static final String TAG = BlockUsersFragment.class.getSimpleName();
    /**
     * These hide the base class fields with the same names, so every paging read and write in this
     * class uses these copies.
     */
    int pageCount = 1;
    int size = 25;
    /**
     * Set when a pull starts a load and cleared only when an EntityArrayResponse arrives, so extra
     * pull events are ignored while a load is pending.
     */
    boolean isCalled = false;

    public static BlockUsersFragment newInstance() {
        return new BlockUsersFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        mPullRefreshListView
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // An end pull asks for the next page, for example from 1 to 2. A start
                        // pull resets to page 1, and that response clears the cache first.
                        if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {

                            if (!isCalled) {
                                isCalled = true;
                                Log.e("loadmore", "loadmore");
                                pageCount++;
                                showContacts();
                            }
                        } else if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
                            if (!isCalled) {
                                isCalled = true;
                                pageCount = 1;
                                showContacts();
                                Log.e("refresh", "pull to refresh");
                            }
                        }
                    }
                });
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty term starts no load, but the search action is still consumed by
                    // returning true.
                    if (!Utils.isEmptyOrNull(txtSearch.getText().toString())) {
                        pageCount = 1;
                        // The term is stored in the shared static name. getblockUser reads the
                        // text box itself when it sends the request.
                        name = txtSearch.getText().toString();
                        showContacts();
                    }
                    return true;
                }
                return false;
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Each keystroke only refilters the users already held in memory and rebinds the
                // adapter; no request is sent.
                List<User> filterList = filter(text.toString(), BlockUsersFragment.this.users,
                        true);
                contactAdapter.clearList();
                contactAdapter.addAll(filterList);
                mListView.setAdapter(contactAdapter);
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void showContacts() {
        // Fetched before posting so the Runnable can capture it as a final local.
        final RuntimeExceptionDao<User, Integer> simpleDao =
                getHelper().getContactsDataDao();
        if (!NetworkHelper.isNetworkAvailable(activtyReference)) {
            // Offline: show the cached blocked contacts first
            final List<User> list = new ArrayList<>();
            // A Handler on the main looper runs the posted task on the UI thread as a later
            // message, so the task can touch the adapter and the views.
            Handler handler = new Handler(Looper.getMainLooper());


            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Replaces users with every cached row. The loop keeps a row only when its
                    // status is "0" and its id differs from user's; rows with status "1" or null
                    // are dropped.
                    users = simpleDao.queryForAll();

                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getFollow_status() != null && users.get(i)
                                    .getFollow_status().equals("0") && !users.get(i).getId().equals(user.getId())) {
                                list.add(users.get(i));
                            }
                        }
                        Log.e("list size", "" + list.size());
                        // The filtered rows are copied back into users so that the text filter and
                        // the server reply start from the cached set.
                        users.clear();
                        users.addAll(list);
                        contactAdapter.clearList();
                        // The cache is shown only when no term is stored; with a term the adapter
                        // stays empty until the server reply arrives.
                        if (Utils.isEmptyOrNull(name)) {
                            contactAdapter.addAll(users);
                            mListView.setAdapter(contactAdapter);
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }
                    // The request goes out even when there is no network, so the reply still
                    // decides the final list.
                    getblockUser();

                }
            });
        } else {
            getblockUser();
        }
    }


    private void unblockUser(String user_id) {
        // The loader is hidden in responseFromServer's branch for replies other than
        // EntityArrayResponse.
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().unblockUser(user_id, this);
    }


    private void getblockUser() {
        // Sends the current box text with the page size of 25 and the current page number.
        DataCenter.getInstance().getBlockedContacts(txtSearch.getText().toString(), size, pageCount, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setTitle("Blocked Contacts");
        // Each time the screen resumes, it reloads from page 1.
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


        this.activtyReference = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void setTitleBar(final TitleBar titleBar) {

        titleBar.showLeftButton(R.drawable.icon_logo);

        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        titleBar.setHeadingText("Blocked Contacts");


        if (getDockActivity().IsPush()) {
            titleBar.showRightButton(R.drawable.icon_setting_push);
        } else {
            titleBar.showRightButton(R.drawable.icon_setting);
        }
        titleBar.hideAddButton();
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup(titleBar.btnRight, user, ProfileFragment.newInstance(user));
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the text box is cleared here; the static name keeps its value.
        txtSearch.setText("");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(user,
                BlockUsersFragment.class.getSimpleName()), UserProfileFragment.class.getSimpleName
                ());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared final so the dialog listener can use it. The listener ignores which, so the
        // user is unblocked whenever the dialog calls it.
        final User user = (User) parent.getItemAtPosition(position);
        DialogFactory.createTwoButtonDialog(activtyReference, new
                DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unblockUser(user.getId());
            }
        }, R.string.message_unblock).show();
        // Returning true consumes the long press, so onItemClick does not also open the profile.
        return true;
    }

    @Override
    public void reloadView() {

    }

    @Override
    public void responseFromServer(WebResponse webResponse) {
        if (webResponse instanceof EntityArrayResponse) {
            // A list reply of any status re-enables pull loads.
            isCalled = false;
            EntityArrayResponse response = (EntityArrayResponse) webResponse;
            final RuntimeExceptionDao<User, Integer> contactsDataDao =
                    getHelper().getContactsDataDao();
            if (response.getStatus().equals("Success")) {
                if (response.getResult() != null) {
                    // Page 1 is a fresh load, so the rows held in users are deleted from the table
                    // and the list is emptied. Later pages append to what is already there.
                    if (pageCount == 1) {

                        if (users.size() > 0) {
                            try {
                                for (int i = 0; i < users.size(); i++) {
                                    contactsDataDao.delete(users);

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        users.clear();
                    }

                    for (int i = 0; i < response.getResult().size(); i++) {

                        User m = (User) response.getResult().get(i);

                        try {
                            // This uses the same rule as the offline path. Each returned row is
                            // still written with createOrUpdate below, so the cache holds every
                            // row the server sends, not only blocked ones. A failure on one row is
                            // printed and the loop moves on.
                            if (m.getFollow_status() != null && m.getFollow_status().equals("0") && !m.getId().equals(DataHolder.getInstance().getUser().getId())) {
                                users.add(m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            contactsDataDao.createOrUpdate(m);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    contactAdapter.clearList();
                    if (users != null && users.size() > 0) {
                        // The whole list is sorted, so rows from page 2 merge into page 1's name
                        // order instead of being appended after them.
                        Collections.sort(users, User.UserNameComparator);
                        contactAdapter.addAll(users);
                        mListView.setAdapter(contactAdapter);

                    } else {
                        // When nothing survives the filter, a toast is shown and the list stays
                        // empty.
                        UIHelper.showShortToastInCenter(activtyReference, "Please Check contact list");
                        contactAdapter.notifyDataSetChanged();
                    }

                } else {
                    // A success reply with no result clears the cache and the list only when its
                    // message contains "No" on page 1. A later page keeps what is shown, and the
                    // warning appears in both cases.
                    if (response.getMessage().contains("No") &&
                            pageCount == 1) {


                        if (users.size() > 0) {
                            for (int i = 0; i < users.size(); i++) {
                                contactsDataDao.delete(users.get(i));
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
                // A failed reply follows the same clearing rule, but a warning is shown only when
                // the message is not empty.
                if (!Utils.isEmptyOrNull(response.getMessage())) {
                    if (response.getMessage().contains("No") &&
                            pageCount == 1) {


                        if (users.size() > 0) {
                            for (int i = 0; i < users.size(); i++) {
                                contactsDataDao.delete(users.get(i));
                            }
                        }
                        users.clear();
                        contactAdapter.clearList();

                    }
                    if (getMainActivity() != null) {
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "alert",
                                response.getMessage());
                    }
                }
            }
            // Ends the pull animation for every list reply, whatever its status.
            mPullRefreshListView.onRefreshComplete();
        } else {
            // Replies of any other type, such as the one from unblockUser, land here. On success,
            // page 1 is reloaded so the unblocked user leaves the list; on failure the list is
            // left as it is.
            getMainActivity().hideSweetLoader();
            if (webResponse.getStatus().equals("Success")) {
                if (!Utils.isEmptyOrNull(webResponse.getMessage())) {
                    UIHelper.showShortToastInCenter(activtyReference, webResponse.getMessage());

                }
                contactAdapter.notifyDataSetChanged();

                pageCount = 1;
                showContacts();
            } else {
                if (!Utils.isEmptyOrNull(webResponse.getMessage())) {
                    getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", webResponse
                            .getMessage());
                }
            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {

    }
}
