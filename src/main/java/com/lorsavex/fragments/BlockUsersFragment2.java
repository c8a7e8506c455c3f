/*
 * Shows blocked contacts using only the ORMLite contacts table, with no server request. onResume
 * and start pulls call showContacts. That method posts a main-thread task that reloads every row,
 * filters them, applies the stored search term, ends the pull and clears isCalled. The keyboard
 * search action stores the term in the shared static name and reloads. Typing refilters the
 * in-memory users. Long presses open the unblock confirmation dialog.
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
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class BlockUsersFragment2 extends BaseContactFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected static final String TAG = BlockUsersFragment2.class.getSimpleName();
    int pageCount = 1;
    int size = 25;
    /**
     * Set when a start pull begins and cleared at the end of each posted load, so only one pull
     * reload runs at a time.
     */
    boolean isCalled = false;

    public static BlockUsersFragment2 newInstance() {
        return new BlockUsersFragment2();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        mPullRefreshListView
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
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
                    // A blank term is ignored, but the action is still consumed by returning true.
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
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Each keystroke refilters users in memory and rebinds the adapter; the table is
                // not read again.
                List<User> filterList = filter(text.toString(), BlockUsersFragment2.this.users,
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
        // A fresh list for each call, captured by the posted task.
        final List<User> list = new ArrayList<>();
        final RuntimeExceptionDao<User, Integer> simpleDao =
                getHelper().getContactsDataDao();
        Handler handler = new Handler(Looper.getMainLooper());

        // The task runs later on the main thread, so it can touch the adapter and the list.
        handler.post(new Runnable() {

            @Override
            public void run() {
                users.clear();
                contactAdapter.clearList();
                // Replaces users with every cached row.
                users = simpleDao.queryForAll();

                if (users != null && users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        // A row is kept when its follow status is null, or when the status is not
                        // "1" and its id differs from user's. For example, status "0" from another
                        // user stays and status "1" is dropped.
                        if (users.get(i).getFollow_status() == null || !users.get(i)
                                .getFollow_status().equals("1") && !users.get(i).getId().equals(user
                                .getId())) {
                            list.add(users.get(i));
                        }
                    }
                    Log.e("list size", "" + list.size());
                    // The filtered rows are copied back so that the text filter works on the same
                    // set that is shown.
                    users.clear();
                    users.addAll(list);
                    // With a search term set, all rows stay in users for the text filter but only
                    // those matching the term are shown.
                    contactAdapter.addAll(Utils.isEmptyOrNull(name) ? users : filter(name, users, true));
                    mListView.setAdapter(contactAdapter);
                }
                // Every load ends the pull, then lets the next pull reload.
                mPullRefreshListView.onRefreshComplete();
                isCalled = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        pageCount = 1;
        // Each time the screen resumes, it reloads from the table.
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
        // Only the text box is cleared; the static name keeps its value.
        txtSearch.setText("");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(user,
                BlockUsersFragment2.class.getSimpleName()), UserProfileFragment.class.getSimpleName
                ());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final User user = (User) parent.getItemAtPosition(position);
        DialogFactory.createTwoButtonDialog(activtyReference, new
                DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, R.string.message_unblock).show();
        // Returning true consumes the long press, so onItemClick does not also open the profile.
        return true;
    }
}
