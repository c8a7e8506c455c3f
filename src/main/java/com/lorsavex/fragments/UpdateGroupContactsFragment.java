/*
 * Lets the user pick followed contacts to add to an existing group and sends the chosen ids to the
 * server. The group comes in through newInstance, which stores it in the static grp field.
 * compareArray, AddUsersToGroup and the response handler read that field later, so newInstance
 * must run before the view is built. onViewCreated loads candidates from the local contacts table
 * when offline, or from DataCenter when online. Both paths keep only users with follow status "1",
 * leave out the current user and drop those already in the group. Row taps collect picks in
 * checkedValue, the done icon or the title bar's right button joins their ids, and
 * responseFromServer handles both the contact list and the add result.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.fragments.base.GroupContactListAdapter;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroupContactsFragment extends BaseContactFragment implements AdapterView.OnItemClickListener, WebRequestInterface{
    protected final static String TAG = UpdateGroupContactsFragment.class.getSimpleName();
    private GroupContactListAdapter mAdapter;
    /**
     * Users ticked so far. Every adapter built here is given this list, so picks survive when a
     * search or a reload swaps in a new adapter.
     */
    private List<User> checkedValue = new ArrayList<>();
    /**
     * This field is static, so every instance shares it, and only newInstance sets it. The add
     * result later overwrites its member list in place.
     */
    static GroupMember grp;
    ImageView imgDone;
    CheckBox cb;
    /** Kept so that onViewCreated on the reused view replaces the search watcher, not adds one. */
    private TextWatcher searchWatcher;

    public UpdateGroupContactsFragment() {
        // Required empty public constructor
    }

    public static UpdateGroupContactsFragment newInstance(GroupMember grpObj) {
        grp = grpObj;
        return new UpdateGroupContactsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in parentView and reused when the view is rebuilt. A reused
        // view is first detached from its old parent, because a view can have only one parent.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_contactlist2, container, false);
        } else if (parentView.getParent() != null) {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // This first adapter is replaced in showContacts when offline, or when the contact
        // response arrives when online.
        mAdapter = new GroupContactListAdapter(getActivity(), users, checkedValue);
        imgDone = (ImageView) parentView.findViewById(R.id.imgDone);
        imgDone.setVisibility(View.VISIBLE);
        showContacts();
        mListView.setOnItemClickListener(this);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the keyboard's search action so nothing more happens on it; filtering
                // is done live by the text watcher instead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        txtSearch.removeTextChangedListener(searchWatcher);
        txtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the full users list and builds a new adapter over the
                // result. The adapter shares checkedValue, so ticked rows stay ticked.
                List<User> filterList = BaseSupportFragment.filter(s.toString(), users, true);
                mAdapter = new GroupContactListAdapter(getActivity(), filterList, checkedValue);
                mListView.setAdapter(mAdapter);
            }
        });

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids are joined with a trailing comma and the last comma is cut off: ids 5 and 8
                // give "5,8," and then "5,8". The size check keeps the string non-empty, so the
                // substring end never goes below zero.
                if(checkedValue.size()>0) {
                    String str = "";
                    for (int i = 0; i < checkedValue.size(); i++) {
                        str += checkedValue.get(i).getId() + ",";
                    }
                     AddUsersToGroup(str.substring(0, str.length() - 1));
                }
                else{
                    UIHelper.showShortToastInCenter(activtyReference, "Please select members ");
                }
            }
        });
    }

    private void showContacts() {
        final List<User> followedUsers = new ArrayList<>();

        final RuntimeExceptionDao<User, Integer> simpleDao = this.getHelper().getContactsDataDao();

        // Offline, the list comes from the local contacts table. Online, it comes from the server
        // through getContacts, and the result arrives in responseFromServer.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            Handler someHandler = new Handler(Looper.getMainLooper());
            someHandler.post(new Runnable() {
                @Override
                public void run() {
                    users.clear();
                    // users is replaced with the query result. The filtered followers are
                    // collected in followedUsers and copied back, so users ends up holding only
                    // them.
                    users = simpleDao.queryForAll();
                    for (int i = 0; i < users.size(); i++) {
                        // Keeps contacts whose follow status is "1" and skips the signed-in user
                        // held by DataHolder.
                        if(users.get(i).getFollow_status()!=null && users.get(i).getFollow_status().equals("1")) {
                            if(!users.get(i).getId().equals(DataHolder.getInstance().getUser().getId())) {
                                followedUsers.add(users.get(i));
                            }
                        }
                    }

                    users.clear();
                    users.addAll(followedUsers);
                    users = compareArray();
                    mAdapter = new GroupContactListAdapter(getActivity(), users, checkedValue);
                    mListView.setAdapter(mAdapter);
                }
            });

        } else {
            getContacts(simpleDao);
        }
    }

    private void getContacts(RuntimeExceptionDao<User, Integer> helper) {
        getMainActivity().showSweetLoader();
        // Sends the current search text along with the values 10 and 1. The helper parameter is
        // not used here, and the loader is hidden in responseFromServer.
        DataCenter.getInstance().getContacts(txtSearch.getText().toString(), 10, 1, this);

    }


    // Drops contacts that are already members of the group
    private List<User> compareArray() {
        // The outer loop runs over the smaller list. In this branch a removal at i is followed by
        // i--, so the next user, now shifted into slot i, is not skipped.
        if(users.size() < grp.getUsers().size()) {
            for (int i = 0; i < users.size(); i++) {
                for (int j = 0; j < grp.getUsers().size(); j++) {
                    Log.e("new users: "+users.get(i).getUser_name(),"already added: "+grp.getUsers().get(j).getUser_name());

                    if (users.get(i).getId().equals(grp.getUsers().get(j).getId())) {
                        Log.e("new users inside: "+users.get(i).getUser_name(),"already inside: "+grp.getUsers().get(j).getUser_name());
                        users.remove(i);
                        i--;
                        break;
                    }
                }

            }
        }
        else{
            // Here each group member removes at most the first user with its id, and then the scan
            // moves to the next member. Example: users A,B,C with group B take this branch (3 >=
            // 1); B is found at j=1, and users becomes A,C.
            for (int i = 0; i < grp.getUsers().size(); i++) {

                for (int j = 0; j < users.size(); j++) {
                    Log.e("new users2: "+users.get(j).getUser_name(),"already added2: "+grp.getUsers().get(i).getUser_name());

                    if (users.get(j).getId().equals(grp.getUsers().get(i).getId())) {
                        Log.e("new users2 inside: "+users.get(j).getUser_name(),"already added2 inside: "+grp.getUsers().get(i).getUser_name());
                        users.remove(j);

                        break;
                    }
                }

            }
        }
        // Returns the same list object it changed in place, so callers that assign the result to
        // users keep the same reference.
        return users;
    }


    /**
     * memberIds here is the joined id string.
     */
    private void AddUsersToGroup(String memberIds) {
        getMainActivity().showSweetLoader();
        // grp must already be set. The server's answer comes back as an EntityResponse, which
        // responseFromServer handles.
        DataCenter.getInstance().addUsersToGroup(grp.getId(), memberIds, this);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Retaining the instance keeps fields such as parentView and checkedValue across
        // configuration changes, so onCreateView can find parentView already set.
        this.setRetainInstance(true);
    }

    @Override
    public void setTitleBar(TitleBar bar) {
        bar.showLeftButton(R.drawable.icon_logo);
        bar.setHeadingText("Select participant");

        bar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        bar.hideAddButton();
        // The right button runs the same join-and-send logic as imgDone's click handler.
        bar.setRightButtonDrawable(R.drawable.done, "Update");

        bar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedValue.size()>0) {
                    String str = "";
                    for (int i = 0; i < checkedValue.size(); i++) {
                       str += checkedValue.get(i).getId() + ",";
                    }
                    AddUsersToGroup(str.substring(0, str.length() - 1));
                }
                else{
                    UIHelper.showShortToastInCenter(activtyReference, "Please select members ");
                }
            }
        });

    }

    @Override
    public void reloadView() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        txtSearch.setText("");
        // The ORMLite helper is released only if one was obtained, and the field is then nulled so
        // it is not released twice.
        if(databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final User clickedUser = (User) parent.getItemAtPosition(position);
        cb = (CheckBox) view.findViewById(R.id.checkBox);
        // performClick toggles the row's checkbox first, so isChecked below reads the new state.
        // checkedValue and the user's checked flag are then brought in line with it.
        cb.performClick();
        if(cb.isChecked()){
            checkedValue.add(clickedUser);
            clickedUser.setChecked(true);
        }
        else if(!cb.isChecked()){
            clickedUser.setChecked(false);
            checkedValue.remove(clickedUser);
        }

        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void responseFromServer(WebResponse response) {
        getMainActivity().hideSweetLoader();

        if (response instanceof EntityResponse) {
            EntityResponse resp = (EntityResponse) response;
            // On success the result is the updated group. The dialog's button pops back to entry
            // 1, copies the returned members into the shared grp and opens the group's detail
            // screen.
            if (resp.getStatus().equals("Success")) {
                if (resp.getResult() != null) {
                    final GroupMember obj = (GroupMember) resp.getResult();
                    DialogFactory.createMessageDialog(activtyReference, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getMainActivity().popBackStackTillEntry(1);
                            grp.getUsers().clear();
                            grp.getUsers().addAll(obj.getUsers());
                            getMainActivity().addDockableSupportFragmentWithAnim(GroupDetailFragment.newInstance(grp), GroupDetailFragment.class.getSimpleName());
                        }
                    }, resp.getMessage()).show();
                }

            } else {
                if (!Utils.isEmptyOrNull(resp.getMessage())) {
                    getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", resp.getMessage());
                }

            }
        } else if (response instanceof EntityArrayResponse) {
            EntityArrayResponse arrayResponse = (EntityArrayResponse) response;
            if (arrayResponse.getStatus().equals("Success")) {
                if (arrayResponse.getResult() != null ) {
                    // The server list replaces users using the same follow-status and current-user
                    // filter as the offline path. Here the current user comes from the inherited
                    // user field.
                    users.clear();
                    for ( int i=0; i<arrayResponse.getResult().size(); i++ ) {
                        User user = (User) arrayResponse.getResult().get(i);

                        if(user.getFollow_status()!=null && user.getFollow_status().equals("1")) {
                            if(!user.getId().equals(this.user.getId())) {
                                users.add(user);
                            }
                        }
                    }

                    Log.e("new users: "+arrayResponse.getResult().size(),"size: "+users.size());
                    users = compareArray();
                    mAdapter = new GroupContactListAdapter(getActivity(), users, checkedValue);
                    mListView.setAdapter(mAdapter);
                }
            } else {
                if (!Utils.isEmptyOrNull(arrayResponse.getMessage())) {
                    getMainActivity()
                            .showSweetWarningAlert("Ok", "Cancel", "",
                                    arrayResponse.getMessage());
                }
            }
        }

    }

    @Override
    public void responseFromServer(ArrayListWebResponse response) {
        // This variant only hides the loader and reads no list from the response.
        getMainActivity().hideSweetLoader();
    }


}
