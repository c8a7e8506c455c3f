/*
 * Shows incoming contact requests in a pull-to-refresh list that the search box filters locally,
 * and lets the user accept or reject one after a long press. Requests load through DataCenter with
 * this fragment as the callback, and responseFromServer tells the list answer apart from accept
 * and reject answers by its type. The users list, pageCount and isCalled are shared by the pull,
 * search and response handlers. The long-press dialog stores selectedUser before accept or reject
 * is sent, so that a successful answer can remove that user from the list.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsavex.activities.MainActivity;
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
import com.lorsavex.ui.dialog.ContactRequestOptionDialog;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;

import java.util.List;

public class ContactRequestsFragment extends BaseContactFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WebRequestInterface {
    protected static final String TAG = ContactRequestsFragment.class.getSimpleName();
    private User selectedUser;
    /**
     * While this is 1, a list answer replaces users instead of appending to it, and the list is
     * not scrolled afterwards.
     */
    int pageCount = 1;
    /**
     * Set when a pull starts a load and cleared by any list answer, so repeated pull events during
     * one gesture start only one request.
     */
    boolean isCalled = false;

    public static ContactRequestsFragment newInstance(String name) {
        ContactRequestsFragment fragment = new ContactRequestsFragment();
        // The name is later put into the search box, which filters the first list shown.
        fragment.name = name;

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void reloadView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused, which fits the retained instance set in
        // onActivityCreated.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_contact_requests, container, false);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            // Implement the OnPullEventListener() method
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> pulledView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Here we can find out if the event came from us at the top of the list, or the bottom.
                if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START) && !isCalled) {
                    // Only a pull from the top of the list reloads, and it starts again at page
                    // one; pulls from the bottom are ignored here.
                    isCalled = true;
                    pageCount = 1;
                    getRequests();
                    Log.e("refresh", "pull to refresh");
                }
            }
        });
        getRequests();
        // Setting the text fires onTextChanged, so the list is filtered at once against whatever
        // users holds, which may still be empty before the first answer.
        txtSearch.setText(name);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search action with empty text is still consumed by returning true, but it
                // sends no request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.isEmptyOrNull(txtSearch.getText().toString())) {
                        pageCount = 1;
                        getRequests();
                    }
                    return true;
                }
                return false;
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering uses only the users already loaded and sends no request, so each
                // keystroke rebuilds the adapter from the full users list.
                List<User> tempList;
                tempList = BaseSupportFragment.filter(s.toString(), users, true);
                contactAdapter.clearList();
                contactAdapter.addAll(tempList);
                mListView.setAdapter(contactAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getRequests() {
        // No search text or page number is passed, so results are narrowed by the search box only
        // after they arrive.
        DataCenter.getInstance().getFriendRequests(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setTitle("Contact Requests");

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the confirmation dialogs and toasts, which need the activity as context.
        this.activtyReference = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment and its users list survive configuration changes; the view is inflated
        // again for the new activity.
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

        titleBar.setHeadingText("Contact Requests");
        titleBar.hideRightButton();
        titleBar.hideAddButton();

        // The settings icon has a push variant, chosen by the dock activity's push state each time
        // the title bar is set up.
        if (getDockActivity().IsPush())
            titleBar.showRightButton(R.drawable.icon_setting_push);
        else {
            titleBar.showRightButton(R.drawable.icon_setting);
        }
        titleBar.hideAddButton();

        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup(titleBar.btnRight, DataHolder.getInstance().getUser(), ContactRequestsFragment.newInstance());
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position,
                            long id) {
        User userInfo = (User) listView.getItemAtPosition(position);
        // The relation status is set before the profile opens, and this fragment's simple name is
        // passed along with the user.
        userInfo.setrelation_status("request_received");
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(userInfo, ContactRequestsFragment.class.getSimpleName()), UserProfileFragment.class.getSimpleName());

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RequestOptionDialog((User) parent.getItemAtPosition(position));
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void RequestOptionDialog(final User user) {
        final ContactRequestOptionDialog contactRequestOptionDialog = ContactRequestOptionDialog.newInstance();
        // Kept for responseFromServer, which removes this user once accept or reject succeeds; a
        // second long press before the answer arrives replaces it.
        selectedUser = user;
        contactRequestOptionDialog.setContactButtonClicked(new ContactRequestOptionDialog.ContactButtonClicked() {
            @Override
            public void onClicked(String selected) {
                // Any label other than "Accept" leads to the reject confirmation.
                if (selected.equals("Accept"))
                    DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            acceptRequest(user);
                        }
                    }, R.string.message_accept_request).show();
                else
                    DialogFactory.createTwoButtonDialog(activtyReference, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rejectRequest(user);
                        }
                    }, R.string.message_reject_request).show();
            }
        });
        contactRequestOptionDialog.show((ContactRequestsFragment.this).getActivity().getFragmentManager(), TAG);
    }

    private void acceptRequest(User user) {
        // The loader shown here is hidden in the non-list branch of responseFromServer, whatever
        // the outcome.
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().acceptRequest(user.getId(), this);
    }

    private void rejectRequest(User user) {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().rejectRequest(user.getId(), this);
    }

    private void reloadListView() {
        // The adapter is rebuilt from users through the current search text, as in the typing
        // handler, so a removed user disappears even while a filter is active.
        contactAdapter.clearList();
        contactAdapter.addAll(filter(txtSearch.getText().toString(), users, true));
        mListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
    }


    @Override
    public void responseFromServer(WebResponse webResponse) {
        // The list answer comes as an EntityArrayResponse, and every other response type is
        // treated as the reply to accept or reject.
        if (webResponse instanceof EntityArrayResponse) {
            EntityArrayResponse response = (EntityArrayResponse) webResponse;
            isCalled = false;
            if (response.getStatus().equals("Success")) {
                if (response.getResult() != null) {
                    // For example, with pageCount 1 and five results, users is cleared and then
                    // holds exactly those five.
                    if (pageCount == 1) users.clear();
                    users.addAll(response.getResult());
                    contactAdapter.clearList();
                    // Only the rows matching the search box are shown, as when typing.
                    contactAdapter.addAll(filter(txtSearch.getText().toString(), users, true));
                    mListView.setAdapter(contactAdapter);
                    // With an empty search, ten rows already shown and five new ones, the count is
                    // 15, so the selection is 15 - 5 = 10, the first new row.
                    if (pageCount > 1)
                        mListView.setSelection(contactAdapter.getCount() - response.getResult().size());
                }
            } else {
                // A failure with a message clears only the displayed rows and leaves users intact;
                // a failure without a message leaves the list as it was.
                if (!Utils.isEmptyOrNull(response.getMessage())) {
                    contactAdapter.clearList();
                    mListView.setAdapter(contactAdapter);
                    if (getMainActivity() != null)
                        getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", response.getMessage());
                }
            }
            // The refresh indicator is stopped after every list answer, whether it succeeded or
            // failed.
            mPullRefreshListView.onRefreshComplete();
        } else {
            // Only a successful answer removes selectedUser and rebuilds the list from users.
            UIHelper.showShortToastInCenter(activtyReference, webResponse.getMessage());
            // The server message is shown in a toast for success and failure alike.
            getMainActivity().hideSweetLoader();
            if (webResponse.getStatus().equals("Success")) {
                users.remove(selectedUser);
                reloadListView();
            }
        }
    }

    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {

    }
}
