/*
 * Shared base for the contact-list screens: it inflates one layout holding a search box, a
 * pull-to-refresh contact list and a side list of letters, and builds three list adapters that
 * subclasses fill. The first onCreateView inflates the view and later calls reuse it, until
 * onAttach drops it. onViewCreated then binds the widgets, fills the letter list, reads the
 * current user from DataHolder and restores the last search term. The search term lives in a
 * static field, so every instance and subclass shares it. A lazily opened ORMLite helper gives
 * subclasses their DAO access.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.database.DatabaseHelper;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.ui.viewbinder.AlphabetItemBinder;
import com.lorsavex.ui.viewbinder.ContactItemBinder;
import com.lorsavex.ui.viewbinder.SearchItemBinder;
import com.lorsavex.ui.viewbinder.abstracts.ArrayListAdapter;
import com.lorsavex.ui.views.AnyEditTextView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

public class BaseContactFragment extends BaseSupportFragment {
    protected static final String TAG = BaseContactFragment.class.getSimpleName();
    /**
     * Static, so one value is shared by this class and every subclass instance. It outlives the
     * fragment, is put back into the search box on each view creation, and is reset only by
     * clearField.
     */
    protected static String name;
    protected View parentView;
    protected PullToRefreshListView mPullRefreshListView;
    protected List<User> users = new ArrayList<User>();
    protected AnyEditTextView txtSearch;
    protected ListView alphabatList;
    protected ArrayListAdapter<String> alphaAdapter;
    protected ArrayListAdapter<User> contactAdapter;
    protected ArrayListAdapter<User> searchAdapter;
    protected ListView mListView;
    protected User user;
    protected DatabaseHelper databaseHelper = null;
    /**
     * Page number and page size for paged loads. A subclass field with the same name hides these,
     * so the subclass reads and writes its own copy instead.
     */
    protected int pageCount = 1;
    protected int size = 25;

    protected ArrayList<String> alphabetList = new ArrayList<String>();
    /**
     * Each character becomes one lowercase row, 27 rows in all, with "#" at position 0 and "a" at
     * position 1.
     */
    protected String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static BaseContactFragment newInstance() {
        return new BaseContactFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate once per activity and return the same view on later calls, such as coming back
        // from the back stack. onAttach drops it when a retained instance meets a new activity.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_contactlist2, container, false);
        }
        return parentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        alphabatList = (ListView) parentView.findViewById(R.id.alphabatList);
        txtSearch = (AnyEditTextView) parentView.findViewById(R.id.txtSearch);
        mPullRefreshListView =
                (PullToRefreshListView) parentView.findViewById(R.id.contacts_list);
        setWidth(alphabatList);

        alphaAdapter = new ArrayListAdapter<String>(getActivity(), new
                AlphabetItemBinder(getMainActivity()));
        contactAdapter = new ArrayListAdapter<User>(getActivity(), new
                ContactItemBinder(getMainActivity()));
        searchAdapter = new ArrayListAdapter<User>(getActivity(), new
                SearchItemBinder(getMainActivity()));
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The plain ListView inside the pull-to-refresh wrapper; adapters and item listeners go on
        // this inner view.
        mListView = mPullRefreshListView.getRefreshableView();

        // The instance is retained and onViewCreated runs again on each view creation. Without
        // these clears the letters would be added a second time, giving 54 rows.
        alphabetList.clear();
        alphaAdapter.clearList();
        for (int i = 0; i < alphabet.length(); i++) {
            // For example, i = 1 gives "a", because the whole string is lowercased before the
            // character is taken.
            alphabetList.add(alphabet.toLowerCase().charAt(i) + "");
        }
        alphaAdapter.addAll(alphabetList);
        alphabatList.setAdapter(alphaAdapter);

        alphabatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any letter empties both the search box and the shared static name.
                clearField();
                if (position > 0) {
                    String cell = (String) parent.getItemAtPosition(position);
                }
            }
        });
        // Subclasses compare row ids against this user's id to leave that user out of their lists.
        user = DataHolder.getInstance().getUser();

        // On the first creation name is still null, and TextView shows null text as empty.
        txtSearch.setText(name);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UIHelper.hideSoftKeyboard(activtyReference, txtSearch);
                // Returning false leaves the touch unconsumed, so the list still scrolls and gets
                // item clicks after the keyboard is hidden.
                return false;
            }
        });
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
        // A view inflated for an earlier activity would keep that activity alive.
        parentView = null;

        this.activtyReference = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes, so fields such as users, the
        // adapters and the shared state survive rotation. Only parentView is reset in onAttach.
        setRetainInstance(true);
    }


    protected DatabaseHelper getHelper() {
        // The helper is fetched from OpenHelperManager on first use and cached, so later calls
        // return the same instance.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper
                    .class);
        }
        return databaseHelper;
    }

    public void clearField() {
        // setText fires any TextWatcher a subclass has added, so its list is refiltered with an
        // empty term.
        txtSearch.setText("");
        name = "";
    }
}
