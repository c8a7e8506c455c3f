/*
 * Lets the user pick contacts for a new group and send them to the server with the group name.
 * onViewCreated wires the search box, alphabet index, contact list and done icon, then loads
 * contacts: offline from the local ORMLite table, online through DataCenter, whose reply comes
 * back in responseFromServer and replaces both the cached rows and the shown list. Typing rebuilds
 * the list adapter from users, while checkedValue, which holds the picked users, is shared with
 * every adapter built. The done icon or the title bar's right button joins the checked ids with
 * commas and posts them with groupName. A successful EntityResponse then shows a dialog that
 * returns to GroupFragment.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.database.DatabaseHelper;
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
import com.lorsavex.ui.viewbinder.AlphabetItemBinder;
import com.lorsavex.ui.viewbinder.abstracts.ArrayListAdapter;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the contact rows' click listener and as the DataCenter callback, so server
 * replies arrive in the two responseFromServer methods.
 */
public class GroupContactsFragment extends BaseSupportFragment implements
        AdapterView.OnItemClickListener, WebRequestInterface {
    protected static final String TAG = GroupContactsFragment.class.getSimpleName();
    private ListView mListView;
    /**
     * Holds the contacts now listed and is handed to each unfiltered adapter; the offline path
     * swaps it for the list returned by queryForAll.
     */
    private List<User> users = new ArrayList<User>();
    private User user;
    /**
     * Index 0 is "#", which the alphabet list treats as "clear the filter"; the letters are
     * lowercased before they are shown.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    CheckBox cb;
    /**
     * Being static, it keeps the name from the latest newInstance call, and addGroup sends that
     * value.
     */
    private static String groupName;
    private DatabaseHelper databaseHelper = null;
    /**
     * Passed to every GroupContactListAdapter built here, so a selection survives when the list is
     * rebuilt for a new search text.
     */
    private List<User> checkedValue = new ArrayList<User>();
    ArrayListAdapter<String> alphaAdapter;
    private boolean isDone = false;
    private ListView alphabatList;
    private View parentView;
    private PullToRefreshListView mPullRefreshListView;
    private GroupContactListAdapter mAdapter;
    AnyEditTextView txtSearch;
    private ImageView imgDone;
    private ArrayList<String> alphabetList = new ArrayList<String>();
    /** Kept so that onViewCreated on the reused view replaces the search watcher, not adds one. */
    private TextWatcher searchWatcher;

    /**
     * Leaves isDone false, so the in-layout done icon is hidden and only the title bar's Create
     * button submits.
     */
    public static GroupContactsFragment newInstance(String grpName) {
        GroupContactsFragment fragment = new GroupContactsFragment();
        groupName = grpName;
        return fragment;
    }

    /**
     * isDone decides in setUI whether the in-layout done icon is shown. newInstance(String) leaves it
     * false, which hides the icon.
     */
    public static GroupContactsFragment newInstance(String grpName,
                                                    boolean isDone) {
        GroupContactsFragment fragment = new GroupContactsFragment();
        groupName = grpName;
        fragment.isDone = isDone;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused while the instance is retained. A reused view that
        // an old parent still holds must be detached first, because a View with a parent cannot be
        // added again; after a rotation the fragment manager has already detached it.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_contactlist2,
                    container, false);
        } else if (parentView.getParent() != null) {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        alphabatList = (ListView) parentView.findViewById(R.id.alphabatList);
        mPullRefreshListView = (PullToRefreshListView) parentView
                .findViewById(R.id.contacts_list);
        txtSearch = (AnyEditTextView) parentView.findViewById(R.id.txtSearch);
        imgDone = (ImageView) parentView.findViewById(R.id.imgDone);
        imgDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Builds the comma list of checked ids and drops the trailing comma. For example,
                // ids 4 and 9 give "4,9," and then "4,9". With nothing checked, a toast is shown
                // and no request is made.
                if (checkedValue.size() > 0) {
                    String memberStr = "";
                    for (int i = 0; i < checkedValue.size(); i++) {
                        memberStr += checkedValue.get(i).getId() + ",";
                    }
                    addGroup(memberStr.substring(0, memberStr.length() - 1));
                } else {
                    UIHelper.showShortToastInCenter(activtyReference,
                            "Please select members ");
                }
            }
        });
        // The current user, used by the online reply handler to leave the user out of their own
        // contact list.
        user = DataHolder.getInstance().getUser();
        // In the offline path the list is filled by a posted runnable. It runs after this method
        // returns, when mListView (set just below) already exists.
        showContacts();
        setWidth(alphabatList);
        alphaAdapter = new ArrayListAdapter<String>(getActivity(),
                new AlphabetItemBinder(getMainActivity()));
        mListView = mPullRefreshListView.getRefreshableView();
        // onViewCreated can run again on the retained instance with the reused view, so both lists
        // are emptied before they are refilled, which avoids duplicate letters.
        alphabetList.clear();
        alphaAdapter.clearList();
        // Gives 27 entries: "#" followed by "a" to "z".
        for (int i = 0; i < alphabet.length(); i++) {
            alphabetList.add(alphabet.toLowerCase().charAt(i) + "");
        }
        alphaAdapter.addAll(alphabetList);
        alphabatList.setAdapter(alphaAdapter);
        alphabatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Clearing first and then setting the letter makes the search watcher run on the
                // empty text and then on the letter; tapping "#" stops after the clear, which
                // lists everyone.
                txtSearch.setText("");
                // The first entry ("#") clears the filter
                if (position > 0) {
                    String txtAlphabet = (String) parent
                            .getItemAtPosition(position);
                    txtSearch.setText(txtAlphabet);
                }
            }
        });
        mListView.setOnItemClickListener(this);
        // Returns false so the list still gets the touch for scrolling and clicks after the
        // keyboard is hidden.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIHelper.hideSoftKeyboard(activtyReference, txtSearch);
                return false;
            }
        });
        txtSearch
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Consumes the keyboard's search action, because the text watcher already
                        // filters as the user types.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });

        txtSearch.removeTextChangedListener(searchWatcher);
        txtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change builds a new adapter over the users matched by filter, keeping the
                // shared checkedValue so checked rows stay checked.
                List<User> filteredContact = filter(s.toString(), users, true);
                mAdapter = new GroupContactListAdapter(getActivity(),
                        filteredContact, checkedValue);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setUI();
    }

    /**
     * Shows the done icon only when the fragment was made with isDone true.
     */
    private void setUI() {
        if (isDone)
            imgDone.setVisibility(View.VISIBLE);
        else
            imgDone.setVisibility(View.GONE);
    }

    /**
     * Offline, keeps only local rows whose follow_status is "1" and whose id differs from the
     * current user's. Online, it asks the server instead.
     */
    private void showContacts() {
        final List<User> tempList = new ArrayList<User>();
        final RuntimeExceptionDao<User, String> simpleDao = getHelper().getContactsDataDao();
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            // Offline: show followed contacts from the local database, excluding the current user
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    users.clear();
                    users = simpleDao.queryForAll();
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getFollow_status() != null
                                && users.get(i).getFollow_status().equals("1")) {
                            if (!users.get(i).getId().equals(DataHolder.getInstance().getUser().getId())) {
                                tempList.add(users.get(i));
                            }
                        }
                    }
                    // users is emptied and refilled from tempList, so the adapter built next sees
                    // only the kept contacts.
                    users.clear();
                    users.addAll(tempList);
                    mAdapter = new GroupContactListAdapter(getActivity(),
                            users, checkedValue);
                    mListView.setAdapter(mAdapter);
                }
            });
        } else {
            getContacts();

        }
    }

    /**
     * Sends the current search text with the fixed values 25 and 1. The loader shown here is
     * hidden when responseFromServer receives the reply.
     */
    private void getContacts() {
        this.getMainActivity().showSweetLoader();
        DataCenter.getInstance().getContacts(txtSearch.getText().toString(),
                25, 1, this);
    }

    /**
     * The server reply goes to responseFromServer, which hides the loader and, on success, shows
     * the result dialog.
     */
    private void addGroup(String members) {
        this.getMainActivity().showSweetLoader();
        DataCenter.getInstance().addGroup(members, groupName, this);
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
        // The cast requires the host to be a MainActivity; any other activity throws a
        // ClassCastException here.
        activtyReference = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and so parentView, users and checkedValue, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void setTitleBar(TitleBar titleBar) {
        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setHeadingText("Select members");
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.hideAddButton();
        titleBar.setRightButtonDrawable(R.drawable.done, "Create");
        // Does the same as the in-layout done icon, so a fragment made without isDone can still
        // submit the group.
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedValue.size() > 0) {
                    String memberStr = "";
                    for (int i = 0; i < checkedValue.size(); i++) {
                        memberStr += checkedValue.get(i).getId() + ",";
                    }
                    addGroup(memberStr.substring(0, memberStr.length() - 1));
                } else {
                    UIHelper.showShortToastInCenter(activtyReference,
                            "Please select members ");
                }
            }
        });
    }

    /**
     * Opens the database helper lazily on first use; onDestroy releases it and nulls the field, so
     * a later call gets a new one.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(),
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the search text runs the watcher once more, which rebuilds the adapter over all
        // users.
        txtSearch.setText("");
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // performClick flips the row's checkbox, and the new state decides the outcome. An
        // unchecked row becomes checked and its user is added to checkedValue; a checked row
        // becomes unchecked and its user is removed.
        User user = (User) parent.getItemAtPosition(position);
        cb = (CheckBox) view.findViewById(R.id.checkBox);
        cb.performClick();
        if (cb.isChecked()) {
            checkedValue.add(user);
            user.setChecked(true);
        } else if (!cb.isChecked()) {
            user.setChecked(false);
            checkedValue.remove(user);
        }
        // Redraws the rows so they show the flag just set on the user.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void reloadView() {
    }

    @Override
    public void responseFromServer(WebResponse webResponse) {
        // An EntityResponse is handled as the group creation reply. A later branch handles an
        // EntityArrayResponse as the contact list reply, and any other type only hides the loader.
        this.getMainActivity().hideSweetLoader();
        if (webResponse instanceof EntityResponse) {
            EntityResponse entityResponse = (EntityResponse) webResponse;
            if (entityResponse.getStatus().equals("Success")) {
                if (entityResponse.getResult() != null) {
                    DialogFactory.createMessageDialog(activtyReference,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Pops back to back stack entry 1 and then adds GroupFragment,
                                    // so GroupFragment is shown in place of the creation screens.
                                    getMainActivity().popBackStackTillEntry(1);
                                    getMainActivity()
                                            .addDockableSupportFragmentWithAnim(
                                                    GroupFragment.newInstance(),
                                                    GroupFragment.class
                                                            .getSimpleName());
                                }
                            }, entityResponse.getMessage()).show();
                }
            } else if (!Utils.isEmptyOrNull(entityResponse.getMessage())) {
                this.getMainActivity().showSweetWarningAlert("Ok", "Cancel",
                        "", entityResponse.getMessage());
            }

        } else if (webResponse instanceof EntityArrayResponse) {
            EntityArrayResponse entityResponse = (EntityArrayResponse) webResponse;
            // For a successful contact list, rows for the users shown before are deleted, then
            // each followed contact other than the current user is listed and saved. For example,
            // with A (follow 1), B (follow 0) and C (follow 1, same id as the current user), only
            // A is kept.
            final RuntimeExceptionDao<User, String> simpleDao = getHelper().getContactsDataDao();
            if (entityResponse.getStatus().equals("Success")) {
                if (entityResponse.getResult() != null) {
                    // Rows for the previously listed users are removed from the local table, and the
                    // users listed now are written back below. A failed delete is ignored so the
                    // remaining rows are still tried.
                    if (users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            try {
                                simpleDao.delete(users.get(i));
                            } catch (Exception e) {
                            }

                        }
                    }
                    users.clear();
                    for (int i = 0; i < entityResponse.getResult().size(); i++) {
                        User user = (User) entityResponse.getResult().get(i);
                        if (user.getFollow_status() != null
                                && user.getFollow_status().equals("1")) {
                            // A null current user or a null contact id does not exclude the
                            // contact, so such contacts are still listed.
                            if (!(this.user != null && user.getId() != null
                                    && user.getId().equals(this.user.getId()))) {
                                users.add(user);
                                simpleDao.createOrUpdate(user);
                            }
                        }
                    }
                    mAdapter = new GroupContactListAdapter(getActivity(),
                            users, checkedValue);
                    mListView.setAdapter(mAdapter);
                } else {
                    // A success with no result keeps the current list and only refreshes it.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                // Also checks that getMainActivity() is not null before it shows the warning.
                if (!Utils.isEmptyOrNull(entityResponse.getMessage())
                        && this.getMainActivity() != null) {
                    this.getMainActivity().showSweetWarningAlert("Ok", "Cancel", "",
                            entityResponse.getMessage());
                }
            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {
        // An ArrayListWebResponse only hides the loader; no data from it is used.
        this.getMainActivity().hideSweetLoader();
    }

}
