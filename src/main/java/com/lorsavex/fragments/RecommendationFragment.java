/*
 * Lists users found by a server search, filtered either by the text in the search box or by a
 * letter picked from an alphabet list. A long press on a user offers to send, undo, accept,
 * reject, unblock or remove a contact relation. Each search goes through DataCenter.userSearch
 * with this fragment as callback, and responseFromServer merges the page into the shared users
 * list, sorts it and rebuilds searchAdapter. Typing filters the users already loaded, with no
 * request. The view is inflated once and the instance is retained, so pageCount, alpha and
 * isCalled keep their values when the view is recreated.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Retrieve contact information from server and show in the View Screen
 */
public class RecommendationFragment extends BaseContactFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,WebRequestInterface {

	protected static final String TAG = RecommendationFragment.class.getSimpleName();
	/**
	 * Page number sent with each search; 1 means the reply replaces users, and a higher number
	 * means it is appended.
	 */
	int pageCount = 1;

	/**
	 * Page size sent to the server with each search.
	 */
	int size = 25;
	/**
	 * True while a keyboard-started search is waiting for a reply. It blocks repeat searches and
	 * the fetch in onResume, and is cleared by any reply, including an error of another type.
	 */
	boolean isCalled = false;
	/**
	 * Letter picked from the alphabet list and sent as a filter; set to empty when a keyboard
	 * search starts.
	 */
	String alpha = "";
	/** Kept so that onViewCreated on the reused view replaces the search watcher, not adds one. */
	private TextWatcher searchWatcher;

	public static RecommendationFragment newInstance(String mname) {
        // name is static, so this search text is shared by every instance. It must be set here,
        // before the view is created, because onViewCreated copies it into the search box.
        name = mname;

		return new RecommendationFragment();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once per activity and then reused (BaseContactFragment.onAttach drops it when a
		// retained instance meets a new activity).
		if (parentView == null) {

			parentView = inflater.inflate(R.layout.fragment_contactlist2,
					container, false);

		}
		return parentView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			}
		});

        txtSearch.setText(name);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		alphabatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// Picking a letter empties the search box and fetches by letter alone. Unlike a
				// keyboard search, this fetch is not held back by isCalled and does not reset
				// pageCount.
				clearField();
				if (position >= 0) {
					alpha = (String) parent.getItemAtPosition(position);
					txtSearch.setText("");
					getContacts();
				}
			}

		});

		txtSearch
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// The search key is always consumed, but a blank search box sends nothing.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!Utils.isEmptyOrNull(txtSearch.getText()
							.toString())) {
								pageCount = 1;
								if (!isCalled) {
									isCalled = true;
									alpha = "";
									getContacts();
								}
							}
					return true;

                }
				return false;
			}
		});

		txtSearch.removeTextChangedListener(searchWatcher);
		// On each keystroke the loaded users are filtered locally, and the adapter is rebuilt from
		// the result without asking the server.
		txtSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				List<User> tempList = BaseSupportFragment.filter(cs.toString(), users,true);
				searchAdapter.clearList();
				searchAdapter.addAll(tempList);
				mListView.setAdapter(searchAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	private void getContacts() {

		// Sends the box text, page size, page number and letter together. After a letter is picked
		// the box is empty, so the letter is the only filter.
		DataCenter.getInstance().userSearch(txtSearch.getText().toString(),size,pageCount,alpha,RecommendationFragment.this);

	}

	@Override
	public void onResume() {
		super.onResume();
		getMainActivity().setTitle("General Search");
		// Fetches again on every resume unless a keyboard search is still waiting, so coming back
		// from a profile reloads the list with the current text and letter.
		if (!isCalled) {
			Applog.Debug("pageCount in On Resume", String.valueOf(pageCount));
			getContacts();
		}
	}


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        txtSearch.setText("");
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity; any other activity throws
		// ClassCastException here.
		activtyReference = (MainActivity) activity;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps users, pageCount, alpha and isCalled when the activity is
		// recreated, for example on a rotation, which the unspecified orientation allows.
		setRetainInstance(true);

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

		titleBar.setHeadingText("General Search");

		titleBar.hideRightButton();
        titleBar.hideAddButton();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        User user = (User) parent
                .getItemAtPosition(position);

        // Opens the profile, passing this class's simple name as the second argument.
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(user,RecommendationFragment.class.getSimpleName()), UserProfileFragment.class.getSimpleName());


    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			User user = (User) parent
					.getItemAtPosition(position);

		// A null relation status is handled like "not_friend". Statuses are matched ignoring case,
		// and a status that matches none of the five opens no dialog. Returning true consumes the
		// press, so onItemClick does not also fire.
		if (user.getrelation_status() == null){
			RequestSendRequestDialog(user);
		}
		else if (user.getrelation_status().equalsIgnoreCase("not_friend"))
		{
			RequestSendRequestDialog(user);
		}
		else if (user.getrelation_status().equalsIgnoreCase("request_received")) {
			RequestAcceptRejectDialog(user);
		}
		else if (user.getrelation_status().equalsIgnoreCase("request_sent")) {
			UndoRequestDialog(user);
		}
		else if (user.getrelation_status().equalsIgnoreCase("blocked")) {
			UnblockDialog(user);
		}
		else if (user.getrelation_status().equalsIgnoreCase("friend")) {
			RemoveUserDialog(user);
		}

	return true;
	}

	private void RequestSendRequestDialog(final User reqUser){
		// Each dialog helper runs its action only from the confirming button. The action shows the
		// loader and sends the request with this fragment as callback.
		DialogFactory.createSimpleDialog(activtyReference, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendRequest(reqUser);
			}
		}, R.string.message_send_request, R.string.send_request_dialog_title).show();
	}

	private void UnblockDialog(final User reqUser){
		DialogFactory.createSimpleDialog(activtyReference, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unblockUser(reqUser.getId());
			}
		}, R.string.message_unblock, R.string.blank).show();
	}

	private void RemoveUserDialog(final User reqUser){
		DialogFactory.createSimpleDialog(activtyReference, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeContact(reqUser.getId());
			}
		}, R.string.message_remove_user, R.string.blank).show();
	}

	private void UndoRequestDialog(final User reqUser){
		DialogFactory.createSimpleDialog(activtyReference, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				undoRequest(reqUser);
			}
		}, R.string.message_undo_request, R.string.undo_request_dialog_title).show();
	}

	private void RequestAcceptRejectDialog(final User reqUser){
		// The first listener accepts the request and the second rejects it, both for the same
		// user.
		DialogFactory.createAcceptRejectDialog(activtyReference, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				acceptRequest(reqUser);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rejectRequest(reqUser);
			}
		}, "Request","Are you sure you want to accept or reject request?").show();
	}

	private void undoRequest(User reqUser){

		getMainActivity().showSweetLoader();
		DataCenter.getInstance().undoRequest(reqUser.getId(),RecommendationFragment.this);
	}

	private void acceptRequest(User reqUser){
		getMainActivity().showSweetLoader();
		DataCenter.getInstance().acceptRequest(reqUser.getId(),RecommendationFragment.this);
	}

	private void rejectRequest(User reqUser){
		getMainActivity().showSweetLoader();
		DataCenter.getInstance().rejectRequest(reqUser.getId(),RecommendationFragment.this);
	}

	private void sendRequest(User reqUser){
		Applog.Debug("USERID", user.getId());
		getMainActivity().showSweetLoader();
		DataCenter.getInstance().sendRequest(reqUser.getId(),RecommendationFragment.this);
	}

	private void unblockUser(String id){
		getMainActivity().showSweetLoader();
		DataCenter.getInstance().unblockUser(id,RecommendationFragment.this);
	}

	private void removeContact(String id){
		getMainActivity().showSweetLoader();
		DataCenter.getInstance().removeContact(id,RecommendationFragment.this);
	}

	@Override
	public void reloadView() {

	}

	/**
	 * Call back called when web response received from web server.
	 * 
	 * @param webResponse
	 *            : web response
	 */
	@Override
	public void responseFromServer(WebResponse webResponse) {

		if (webResponse instanceof EntityArrayResponse) {

			EntityArrayResponse entityArrayResponse = (EntityArrayResponse) webResponse;
			isCalled = false;

			if (entityArrayResponse.getStatus().equals("Success")) {

				if (entityArrayResponse.getResult() != null) {

					Applog.Debug("pageCount", String.valueOf(pageCount));

					// Only page 1 clears the list; any later page is added to the users already
					// there.
					if (pageCount == 1) {

						users.clear();


					}


					// Users with id "1" are dropped before merging. The whole list is then sorted
					// again by User.UserNameComparator, so new rows can land anywhere among the
					// old ones.
					users.addAll(getFilterUser(entityArrayResponse.getResult()));

					Collections.sort(users, User.UserNameComparator);

					searchAdapter.clearList();
					searchAdapter.addAll(users);
					mListView.setAdapter(searchAdapter);

					// For a later page this selects row count minus the reply's size. For example,
					// 50 rows after a 25-user reply selects row 25. The reply's size is counted
					// before users with id "1" are dropped.
					if (pageCount > 1)
						mListView.setSelection(searchAdapter.getCount() - entityArrayResponse.getResult().size());


				} else {

					// A success without a result shows the server's message as a warning, if it
					// has one.
					if (!Utils.isEmptyOrNull(entityArrayResponse.getMessage())) {
						if (getMainActivity() != null) {
							getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", entityArrayResponse.getMessage());
						}
					}

				}

			}
			else {
				if (!Utils.isEmptyOrNull(entityArrayResponse.getMessage())) {
					// A failure whose message is "Keyword is empty" (ignoring case) is passed over
					// silently; any other non-empty message is shown.
					if (getMainActivity() != null && !entityArrayResponse.getMessage().equalsIgnoreCase("Keyword is empty")) {
						getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", entityArrayResponse.getMessage());
					}
				}

			}

			// Ends the pull-to-refresh indicator after every list reply, whatever its status.
			mPullRefreshListView.onRefreshComplete();
		} else {
			// handle error cases.
			isCalled = false;
			// A reply that is not a list reply is shown as a short centered toast and hides the
			// loader that the relation actions show.
			UIHelper.showShortToastInCenter(activtyReference,webResponse.getMessage());
			getMainActivity().hideSweetLoader();
		}

	}

	@Override
	public void responseFromServer(ArrayListWebResponse webResponse) {

	}

	/**
	 * Orders users by first name with String.compareTo, which is case-sensitive, so "Zoe" sorts
	 * before "adam". It throws NullPointerException when the first user's first name is null.
	 */
	public static class FirstNameComparator implements Comparator<User>
	{
		@Override
		public int compare(User user1, User user2) {
			return  user1.getF_name().compareTo( user2.getF_name());
		}
	}

	/**
	 * Returns a new list in the same order without the users whose id equals "1", ignoring case;
	 * the input list is left unchanged. A user with a null id throws NullPointerException.
	 */
	public List<User> getFilterUser(List<User> userlist)
	{
		List<User> newList = new ArrayList<>();
		for (int i = 0; i < userlist.size(); i++) {
			if (!userlist.get(i).getId().equalsIgnoreCase("1"))
			{
				newList.add(userlist.get(i));
			}
		}
		return newList;
	}
}
