/*
 * Lists the user's groups. Cached copies from an ORMLite table are shown first, then replaced with
 * the server's list when a network is available. showGroups reads the cache on the main looper,
 * fills the adapter sorted by title, and calls getGroups. The group-list reply in
 * responseFromServer then rewrites the cache by deleting the old rows and creating new ones, and
 * redraws the list. A pull from the top runs showGroups again, guarded by isCalled. A long press
 * asks to remove a group, and a successful removal reloads through showGroups. The database helper
 * is fetched lazily and released in onDestroy.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.database.DatabaseHelper;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.GroupMemberDB;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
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
import com.lorsavex.ui.viewbinder.GroupItemBinder;
import com.lorsavex.ui.viewbinder.abstracts.ArrayListAdapter;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupFragment extends BaseSupportFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WebRequestInterface {

    public TitleBar titleBar;
    private PullToRefreshListView mPullRefreshListView;

    private View parentView;
    ListView listview;
    ArrayListAdapter<GroupMember> adapter;
    LinearLayout llCreateGroup;

    /**
     * Obtained lazily by getHelper and released in onDestroy. It stays null while no context is
     * available.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * Holds the GroupMember objects shown in the list. On a page 1 reload it is cleared and
     * refilled from the server.
     */
    List<GroupMember> grpList = new ArrayList<>();
    /**
     * Mirrors the rows currently in the cache table. A page 1 reply uses it to decide which rows
     * to delete before writing new ones.
     */
    List<GroupMemberDB> grpListDB = new ArrayList<>();

    private User user;


    /**
     * A pull resets pageCount to 1, which makes the next group-list reply a full reload. size is
     * sent as the page size, so 1000 groups are asked for per page.
     */
    int pageCount = 1, size = 1000;
    /**
     * Blocks further pull-triggered loads until a group list reply is handled. The
     * EntityArrayResponse branch, when a helper exists, clears it again, as does showGroups when
     * it is offline and sends no request.
     */
    boolean isCalled = false;

    public GroupFragment() {


    }

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (parentView == null) {
            // Inflate the layout for this fragment
            parentView = inflater
                    .inflate(R.layout.fragment_groups, container, false);

        }
        // The listener is set again each time the view is created. It opens the same create screen
        // as the title bar's right button.
        llCreateGroup = parentView.findViewById(R.id.llCreateGroup);
        llCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity()
                        .addDockableSupportFragmentWithAnim(GroupCreateFragment.newInstance(), GroupCreateFragment.class.getSimpleName());
            }
        });
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle saveState) {
        super.onViewCreated(view, saveState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        user = DataHolder.getInstance().getUser();
        mPullRefreshListView = (PullToRefreshListView) parentView.findViewById(R.id.listView);
        adapter = new ArrayListAdapter<GroupMember>(getActivity(), new GroupItemBinder(activtyReference));
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Only pulls from the top start a load, and only while no request is pending. Any
                // state except RESET starts one.
                if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START) && !isCalled) {

                    if(!state.name().equalsIgnoreCase("RESET"))
                    {
                        isCalled = true;
                        pageCount = 1;
                        showGroups();
                        Log.e("refresh","pull to refresh");

                    }
                }
            }
        });
        listview = mPullRefreshListView.getRefreshableView();
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);

        showGroups();

    }

    private void showGroups() {

        // The work is posted to the main looper, so the cache query and the adapter updates run on
        // the UI thread after the current callback returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a helper, for example when no context is available, nothing is loaded or
                // requested.
                if (getHelper() != null) {
                    RuntimeExceptionDao<GroupMemberDB, Integer> groupData = getHelper().getGroupDataDao();
                    grpListDB.clear();
                    grpList.clear();
                    // grpListDB is replaced by the query result, so it now holds exactly the
                    // cached rows that a later page 1 reply will delete.
                    grpListDB = groupData.queryForAll();
                    // The refresh indicator stops once the cache is read, before any network reply
                    // arrives.
                    mPullRefreshListView.onRefreshComplete();

                    // With an empty cache the adapter is left as it was, and the screen waits for
                    // the server reply.
                    if (grpListDB != null && grpListDB.size() > 0) {
                        for (int i = 0; i < grpListDB.size(); i++) {
                            GroupMemberDB temp = grpListDB.get(i);
                            // Each cached row becomes a GroupMember. The row's users are copied
                            // into a new ArrayList.
                            GroupMember grp = new GroupMember(temp.getId(), temp.getGroup_id(), temp.getUser_id(), temp.getStatus(), temp.getCreated_at(), temp.getModified_at(), temp.getInvited_by(), new ArrayList<User>(temp.getUsers()),
                                    temp.getTitle(), temp.getSince(), temp.getGroupImg());
                            grpList.add(grp);
                        }
                        adapter.clearList();
                        Collections.sort(grpList, GroupTitleComparator);
                        adapter.addAll(grpList);
                        listview.setAdapter(adapter);
                    }
                    if (NetworkHelper.isNetworkAvailable(getActivity())) {
                        getGroups();
                    } else {
                        // Offline, no request goes out and no reply will come, so the pull guard
                        // is released here.
                        isCalled = false;
                    }

                }
            }
        });


    }


    /**
     * Returns null while detached if no helper was obtained earlier. Callers check for null before
     * use.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null && getContext() != null) {
            databaseHelper =
                    OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            // Pairs the getHelper call with a release, and the field is reset so a later getHelper
            // would fetch the helper again.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    private void getGroups() {

        // The page size comes first, then the page number.
        DataCenter.getInstance().getGroups(size, pageCount, this);
    }

    private void removeGroup(String id) {
        // The reply reaches the non-EntityArrayResponse branch of responseFromServer, which
        // reloads the list on success.
        DataCenter.getInstance().removeGroup(id, this);
    }


    @Override
    public void reloadView() {

    }

    @Override
    public void setTitleBar(TitleBar titleBar) {

        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setHeadingText("All Groups");
        titleBar.hideAddButton();
        // The icon picked here is then replaced by add_group on the next call, whatever IsPush
        // returns.
        if (getDockActivity().IsPush())
            titleBar.showRightButton(R.drawable.icon_setting_push);
        else
            titleBar.showRightButton(R.drawable.icon_setting);
        titleBar.setRightButtonDrawable(R.drawable.add_group, "");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMainActivity()
                        .addDockableSupportFragmentWithAnim(GroupCreateFragment.newInstance(), GroupCreateFragment.class.getSimpleName());
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activtyReference = (MainActivity) activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // GroupDetailFragment receives the same object that is held in grpList, so member changes
        // made there alter this list's item too.
        GroupMember grp = (GroupMember) (parent).getItemAtPosition(position);
        getMainActivity()
                .addDockableSupportFragment(
                        GroupDetailFragment.newInstance(grp),
                        GroupDetailFragment.class.getSimpleName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

        final GroupMember grp = (GroupMember) (parent).getItemAtPosition(position);
        // The listener handed to the dialog sends removeGroup with the pressed group's id.
        DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeGroup(grp.getId());
            }
        }, R.string.message_remove_group).show();

        return true;
    }

    /**
     * Compares titles after upper-casing them, giving a case-insensitive ascending order. For
     * example, "alpha" against "Beta" compares "ALPHA" with "BETA", so alpha sorts first.
     */
    public static Comparator<GroupMember> GroupTitleComparator = new Comparator<GroupMember>() {

        public int compare(GroupMember group1, GroupMember group2) {

            String title1 = group1.getTitle().toUpperCase();
            String title2 = group2.getTitle().toUpperCase();

            //ascending order
            return title1.compareTo(title2);


        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title on every resume, including when the user returns from a pushed
        // fragment.
        getMainActivity().setTitle("All Groups");

    }


    @Override
    public void responseFromServer(WebResponse response) {
        // An EntityArrayResponse is the group-list reply. Any other WebResponse is treated as the
        // reply to removeGroup.
        if (response instanceof EntityArrayResponse) {
            if (getHelper() != null) {
                EntityArrayResponse res = (EntityArrayResponse) response;
                isCalled = false;
                RuntimeExceptionDao<GroupMemberDB, Integer> groupData = getHelper().getGroupDataDao();

                if (res.getStatus().equals("Success")) {
                    if (res.getResult() != null) {

                        // Page 1 is a full reload. Every row that the last showGroups read from
                        // the cache is deleted, and both lists start empty.
                        if (pageCount == 1) {
                            grpList.clear();
                            //delete data in database

                            if (grpListDB.size() > 0) {
                                try {
                                    for (int i = 0; i < grpListDB.size(); i++) {
                                        groupData.delete(this.grpListDB.get(i));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                            grpListDB.clear();
                        }

                        // Results are appended, so on later pages grpList keeps the earlier pages'
                        // groups.
                        grpList.addAll(res.getResult());

                        //create Group members
                        for (int i = 0; i < grpList.size(); i++) {
                            // Writes a cache row for every group in grpList. For example, if the
                            // cache had 3 groups and the server returns 2, page 1 deletes 3 rows
                            // and creates 2.
                            GroupMember temp = grpList.get(i);
                            ArrayList<User> users = temp.getUsers();
                            grpListDB.add(new GroupMemberDB(temp.getId(), temp.getGroup_id(), temp.getUser_id(), temp.getStatus(), temp.getCreated_at(), temp.getModified_at(), temp.getInvited_by(), users,
                                    temp.getTitle(), temp.getSince(), temp.getGroupImg()));

                            try {
                                // A failed insert is logged and skipped, and the loop continues
                                // with the next group.
                                groupData.create(grpListDB.get(i));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        adapter.clearList();
                        Collections.sort(grpList, GroupTitleComparator);
                        adapter.addAll(grpList);
                        listview.setAdapter(adapter);

                    } else {
                        // A Success reply with no result clears the cache on page 1 only when the
                        // message contains "no group". The adapter is only notified, not cleared,
                        // before the alert appears.
                        if (res.getMessage().contains("no group")) {
                            if (pageCount == 1) {
                                //delete data in database
                                if (grpListDB.size() > 0) {

                                    for (int i = 0; i < grpListDB.size(); i++) {
                                        groupData.delete(this.grpListDB.get(i));
                                    }
                                }
                                grpListDB.clear();

                                }
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                        if (getMainActivity() != null)
                            getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No more groups found");
                    }
                } else {


                    // On a non-Success status, the cache is cleared on page 1 when the message
                    // contains "no group", the adapter is emptied, and the server's message is
                    // shown.
                    getMainActivity().hideSweetLoader();
                    if (!Utils.isEmptyOrNull(res.getMessage())) {
                        if (res.getMessage().contains("no group")) {
                            if (pageCount == 1) {
                                //delete data in database
                                if (grpListDB.size() > 0) {
                                    try {
                                        for (int i = 0; i < grpListDB.size(); i++) {
                                            groupData.delete(this.grpListDB.get(i));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                grpListDB.clear();
                            }
                        }
                    }
                    // The list is emptied for any non-Success status, whatever the message says.
                    if (adapter != null) {
                        adapter.clearList();
                        adapter.notifyDataSetChanged();
                    }

                    if (getMainActivity() != null)
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", res.getMessage());
                }

            }

        } else {


            // A successful removal reloads through showGroups, which rereads the cache and then
            // asks the server for the list again.
            if (response.getStatus().equals("Success")) {
                UIHelper.showShortToastInCenter(activtyReference, response.getMessage());
                showGroups();


            } else {
                if (!Utils.isEmptyOrNull(response.getMessage()) && getMainActivity() != null) {
                    getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", response.getMessage());
                }
            }
        }

    }


    /**
     * Replies of this type are ignored here.
     */
    @Override
    public void responseFromServer(ArrayListWebResponse response) {


    }


}
