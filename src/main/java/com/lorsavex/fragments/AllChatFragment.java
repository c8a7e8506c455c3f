/*
 * Shows the user's chat list, made of one-to-one and group entries, with search, live text
 * filtering and an alphabet index, and opens the chat that is tapped. When the view is created it
 * asks DataCenter for last-seen data and for the chat people. reloadView and the two
 * responseFromServer overloads then fill contactAdapter from DataHolder.chatPersons. A contact
 * search reply (EntityArrayResponse) keeps only followed users, caches every returned user through
 * simpleDao, and replaces the earlier cache on page 1. The isChatPerson flag records whether the
 * rows come straight from chatPersons, and it steers how a tap is opened.
 */
package com.lorsavex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllChatFragment extends BaseContactFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WebRequestInterface {
    protected static final String TAG = AllChatFragment.class.getSimpleName();
     /**
      * DAO for cached User rows. responseFromServer deletes the previous page-1 users from it and
      * stores every user that a contact search returns.
      */
     RuntimeExceptionDao<User, Integer> simpleDao;
    boolean isCalled = false;
    /**
     * True while rows come straight from chatPersons. A search or text filter sets it false, which
     * changes how onItemClick opens the tapped row.
     */
    boolean isChatPerson = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once; later calls return the same parentView tree.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_contactlist2, container, false);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // simpleDao must be set before any EntityArrayResponse arrives, because responseFromServer
        // uses it.
        simpleDao = getHelper().getContactsDataDao();
        DataCenter.getInstance().lastSeen("5", "3", this);
        DataCenter.getInstance().getchatPerson(this);
        searchListener();
        // Setting the text runs onTextChanged with an empty string. When chatPersons has a result,
        // that call shows it, or fetches it again if it holds no entries.
        txtSearch.setText("");

    }

    private void searchListener() {
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is consumed even when the box is empty; in that case nothing else
                // happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.isEmptyOrNull(txtSearch.getText().toString())) {
                        pageCount = 1;
                        name = txtSearch.getText().toString();
                        // name and pageCount are set before showContacts, which shows rows only
                        // while name is empty.
                        isChatPerson = false;
                        showContacts();

                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        alphabatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Every tap on the index filters the whole chatPersons list, not the rows already
                // shown, so successive letters do not narrow each other.
                users = DataHolder.getInstance().chatPersons.getResult();

                clearField();
                // Position 0 uses filterStartWithNumber instead of a letter. Any other position
                // supplies the string for filterStart, and a letter with no match shows a warning
                // and still leaves the list empty.
                if (position > 0) {


                    String sortedString = (String) l.getItemAtPosition(position);
                    List<User> listToReturn = BaseSupportFragment.filterStart(sortedString, users);

                    if (listToReturn.size() == 0) {
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No Contact found from keyword " + sortedString);

                    }
                    contactAdapter.clearList();
                    contactAdapter.addAll(listToReturn);
                    mListView.setAdapter(contactAdapter);

                } else if (position == 0) {
                    //Filter number from chat
                    List<User> listToReturn = BaseSupportFragment.filterStartWithNumber(users);

                    contactAdapter.clearList();
                    contactAdapter.addAll(listToReturn);
                    mListView.setAdapter(contactAdapter);

                }
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box restores chatPersons, whose rows are chat entries. If chatPersons
                // holds no entries, it is fetched again.
                if (s.toString().equalsIgnoreCase("")) {
                    if (DataHolder.getInstance().chatPersons.getResult() != null) {
                        if (DataHolder.getInstance().chatPersons.getResult().size() == 0) {
                            isChatPerson = true;
                            DataCenter.getInstance().getchatPerson(AllChatFragment.this);
                        }
                        else {
                            isChatPerson = true;
                            contactAdapter.clearList();
                            contactAdapter.addAll(DataHolder.getInstance().chatPersons.getResult());
                            mListView.setAdapter(contactAdapter);
                        }
                    }
                } else {
                    // Each keystroke filters the whole chatPersons list again, not the previous
                    // result.
                    users = DataHolder.getInstance().chatPersons.getResult();
                    isChatPerson = false;
                    List<User> listToReturn = BaseSupportFragment.filter(s.toString(), users, true);

                    contactAdapter.clearList();
                    contactAdapter.addAll(listToReturn);
                    mListView.setAdapter(contactAdapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setTitle("Chats");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View arg1,
                                   int position, long id) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    /**
     * Example: with isChatPerson true, is_group "0" marks the row as type "chat" and opens
     * ChatFragment, while "1" opens GroupChatFragment by id. After a search, is_group "1" also
     * reaches GroupChatFragment through the else branch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        User user = (User) parent.getItemAtPosition(position);
        // A search row opens a one-to-one chat, unless it is a group (is_group "1").
        if (!isChatPerson && !"1".equalsIgnoreCase(user.getIs_group())) {
            getMainActivity().addDockableSupportFragment(ChatFragment.NewInstance(user), "ChatFragment");
        } else {
            if (user.getIs_group().equalsIgnoreCase("0")) {
                // Rows from the chat list are marked type "chat" before ChatFragment receives
                // them; search rows are passed on unchanged.
                user.setType("chat");
                getMainActivity().addDockableSupportFragment(ChatFragment.NewInstance(user), "ChatFragment");
            } else
                getMainActivity().addDockableSupportFragment(GroupChatFragment.NewInstance(user.getId()), "GroupChatFragment");
        }

    }

    @Override
    public void reloadView() {
        // The group chats are added to the people once these have arrived.
        DataCenter.getInstance().getchatGroup(this);
        // Each chat person in the shared DataHolder list is changed in place: it is marked type
        // "chat" and gets its name copied into f_name.
        if (DataHolder.getInstance().chatPersons.getResult() != null) {
            if (DataHolder.getInstance().chatPersons.getResult().size() != 0) {
                for (int i = 0; i < DataHolder.getInstance().chatPersons.getResult().size(); i++) {
                    DataHolder.getInstance().chatPersons.getResult().get(i).setType("chat");

                    DataHolder.getInstance().chatPersons.getResult().get(i).setF_name(DataHolder.getInstance().chatPersons.getResult().get(i).getName());
                }
                contactAdapter.clearList();
                contactAdapter.addAll(DataHolder.getInstance().chatPersons.getResult());
                mListView.setAdapter(contactAdapter);
                // The tap handler is attached only here and in the ArrayListWebResponse callback,
                // each time one of them fills the list.
                mListView.setOnItemClickListener(this);
            }
        }
    }


    @Override
    public void responseFromServer(WebResponse webResponse) {
        // Contact search replies. A success with results adds them to users, and on page 1 the
        // cached users are first deleted from simpleDao and the list is cleared.
        if (webResponse instanceof EntityArrayResponse) {
            EntityArrayResponse response = (EntityArrayResponse) webResponse;
            isCalled = false;
            if (response.getStatus().equals("Success")) {
                if (response.getResult() != null) {
                    if (pageCount == 1) {
                        if (users.size() > 0) {
                            try {
                                for (int i = 0; i < users.size(); i++) {
                                    simpleDao.delete(users.get(i));
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        users.clear();
                    }
                    for (int i = 0; i < response.getResult().size(); i++) {
                        User temp = (User) response.getResult().get(i);
                        try {
                            if (temp.getFollow_status() != null) {
                                // Only followed users (follow_status "1") other than the logged-in
                                // user are listed, yet simpleDao.create below stores every
                                // returned user.
                                if (temp.getFollow_status().equals("1") && !temp.getId().equals(DataHolder.getInstance().getUser().getId())) {
                                    users.add(temp);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each create has its own try, so a row that fails is skipped and the loop
                        // carries on.
                        try {
                            simpleDao.create(temp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    contactAdapter.clearList();
                    if (users != null && users.size() > 0) {
                        Collections.sort(users, User.UserNameComparator);
                        contactAdapter.addAll(users);
                        mListView.setAdapter(contactAdapter);
                    } else {
                        contactAdapter.notifyDataSetChanged();
                    }

                } else {
                    // When the message contains "No" on page 1, the cache and the list are
                    // cleared; on later pages the rows already shown stay and only the warning
                    // appears.
                    if (response.getMessage().contains("No") && pageCount == 1) {
                        if (users.size() > 0) {
                            for (int i = 0; i < users.size(); i++) {
                                User user = new User();
                                user = users.get(i);
                                simpleDao.delete(user);
                            }
                        }
                        users.clear();
                        contactAdapter.clearList();
                    }
                    if (getMainActivity() != null)
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No more contact found");
                }
            } else {
                getMainActivity().hideSweetLoader();
                if (!Utils.isEmptyOrNull(response.getMessage())) {
                    // On failure, the page-1 clearing happens only when the message is non-empty;
                    // the server message is then shown either way.
                    if (response.getMessage().contains("No") && pageCount == 1) {
                        if (users.size() > 0) {
                            for (int i = 0; i < users.size(); i++) {
                                User user = new User();
                                user = users.get(i);
                                simpleDao.delete(user);
                            }
                        }
                        users.clear();
                        contactAdapter.clearList();
                    }
                }
                if (getMainActivity() != null)
                    getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", response.getMessage());
            }
            // The pull-to-refresh spinner is stopped for every EntityArrayResponse, whatever its
            // status.
            mPullRefreshListView.onRefreshComplete();
        }else {
            // Hiding the loader is wrapped so that an exception there does not stop the handling
            // below.
            try {
                getMainActivity().hideSweetLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (webResponse != null) {
                if (webResponse.getStatus().equals("Success")) {

                    // Success messages containing "Notification" are ignored; any other success
                    // shows a toast and reloads the list from page 1.
                    if (!webResponse.getMessage().contains("Notification")) {
                        UIHelper.showShortToastInCenter(activtyReference, webResponse.getMessage());
                        contactAdapter.notifyDataSetChanged();
                        pageCount = 1;
                        showContacts();

                    }
                } else {
                    if (!Utils.isEmptyOrNull(webResponse.getMessage())) {
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", webResponse.getMessage());
                    }
                }
            } else {
                // A null response is reported as no contacts found.
                getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "No Contact found");
            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {
        // Shows chatPersons as it stands, without the type and f_name changes that reloadView
        // applies.
        if (DataHolder.getInstance().chatPersons.getResult() != null) {
            contactAdapter.clearList();
            contactAdapter.addAll(DataHolder.getInstance().chatPersons.getResult());
            mListView.setAdapter(contactAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * Requests one page of contacts using the search text, the page size and pageCount.
     */
    private void getContacts() {
        DataCenter.getInstance().getContacts(txtSearch.getText().toString(), size, pageCount, this);
    }


    /**
     * Posts to the main thread, then reloads users from chatPersons and sorts them with
     * User.UserNameComparator. The rows are shown only when name is empty; with a name set the
     * call only sorts, and a null or empty list changes nothing.
     */
    private void showContacts() {
        new ArrayList<>();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                users = DataHolder.getInstance().chatPersons.getResult();
                if (users != null && users.size() > 0) {

                    Collections.sort(users, User.UserNameComparator);
                    if (Utils.isEmptyOrNull(name)) {
                        // These rows replace whatever the adapter already shows.
                        contactAdapter.clearList();
                        contactAdapter.addAll(users);
                        mListView.setAdapter(contactAdapter);
                        mPullRefreshListView.onRefreshComplete();
                    }

                }
            }
        });

    }
}
