package com.lorsavex.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsavex.entities.LocalContacts;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.Pojo.ContactsResult;
import com.lorsavex.retrofit.WebResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite screen: hands the phone's contacts to the server (getlocalContacts then answers with those
 * not on i-Card), drops numbers no longer in the phone book, and lists the ones left to invite. A
 * row opens the contact's card, whose Send Invite button sends the share link.
 */
public class InviteContactFragment extends BaseContactFragment implements WebRequestInterface, AdapterView.OnItemClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alphabatList.setVisibility(View.GONE);
        mListView.setAdapter(contactAdapter);
        mListView.setOnItemClickListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                DataCenter.getInstance().getlocalContacts(InviteContactFragment.this);
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showFiltered();
            }
        });
        // The drawer empties localContacts before opening this screen, so a return from a card
        // keeps the list without reading and posting the phone book again.
        if (DataHolder.getInstance().localContacts.isEmpty()) {
            readPhoneContacts();
            getMainActivity().showSweetLoader();
            DataCenter.getInstance().localContactsCall(DataHolder.getInstance().localContacts, this);
        } else {
            showFiltered();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setTitle("Invite");
    }

    private void readPhoneContacts() {
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            if (cursor.getString(1) != null)
                DataHolder.getInstance().localContacts.add(new LocalContacts(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
    }

    /**
     * Reply of addFriends: the server now holds the phone book, so fetch who is left to invite.
     */
    @Override
    public void responseFromServer(WebResponse webResponse) {
        DataCenter.getInstance().getlocalContacts(this);
    }

    /**
     * getlocalContacts answered: numbers the server holds that are no longer in the phone book are
     * deleted first; otherwise the list is shown as it came.
     */
    @Override
    public void reloadView() {
        com.lorsavex.retrofit.Pojo.LocalContacts held = DataHolder.getInstance().contactsToInvites;
        List<ContactsResult> gone = new ArrayList<ContactsResult>();
        List<LocalContacts> phoneBook = DataHolder.getInstance().localContacts;
        if (held != null && held.getResult() != null && !phoneBook.isEmpty()) {
            for (ContactsResult contact : held.getResult()) {
                if (!inPhoneBook(phoneBook, contact.getPhone()))
                    gone.add(contact);
            }
        }
        if (gone.isEmpty())
            showContacts(held);
        else
            DataCenter.getInstance().contactsToDelete(gone, this);
    }

    /**
     * Reply of deletelocalcontacts: the list left after the removal.
     */
    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {
        showContacts(DataHolder.getInstance().contactsToshowInvites);
    }

    private static boolean inPhoneBook(List<LocalContacts> phoneBook, String phone) {
        for (LocalContacts local : phoneBook) {
            if (local.getPhone().equals(phone))
                return true;
        }
        return false;
    }

    private void showContacts(com.lorsavex.retrofit.Pojo.LocalContacts contacts) {
        if (getActivity() == null)
            return;
        getMainActivity().hideSweetLoader();
        mPullRefreshListView.onRefreshComplete();
        users.clear();
        if (contacts != null && contacts.getResult() != null) {
            for (ContactsResult contact : contacts.getResult()) {
                User user = new User();
                user.setType("individual");
                user.setF_name(contact.getName());
                user.setL_name("");
                user.setMobile_number(contact.getPhone());
                users.add(user);
            }
        }
        showFiltered();
    }

    private void showFiltered() {
        String text = txtSearch.getText().toString();
        contactAdapter.clearList();
        contactAdapter.addAll(text.isEmpty() ? users : filter(text, users, true));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        getMainActivity().addDockableSupportFragment(UserProfileFragment.newInstance(user,
                InviteContactFragment.class.getSimpleName()), UserProfileFragment.class.getSimpleName());
    }
}
