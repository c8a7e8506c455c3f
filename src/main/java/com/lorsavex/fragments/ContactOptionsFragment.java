package com.lorsavex.fragments;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsavex.androidapp.R;
import com.lorsavex.ui.viewbinder.AlphabetItemBinder;
import com.lorsavex.ui.viewbinder.abstracts.ArrayListAdapter;

import java.util.ArrayList;

/**
 * Dialog offering the contact actions as a list. The chosen label goes to the callback from
 * setContactButtonClicked. A dialog the system recreates has no callback, so a tap only closes it.
 */
public class ContactOptionsFragment extends DialogFragment {
    private ListView listview;
    ArrayListAdapter<String> adapter;
    ArrayList<String> values;
    private View parentView;
    private ContactButtonClicked buttonClicked;

    public interface ContactButtonClicked {
        void onClicked(String selected);
    }

    public static ContactOptionsFragment newInstance() {
        return new ContactOptionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.full_screen_dialog);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. A reused view still attached to its
        // old parent must be detached first, because a view can have only one parent; one the
        // fragment manager has already detached has none.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_contact_option, container, false);
        } else if (parentView.getParent() != null) {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        listview = (ListView) parentView.findViewById(R.id.listView);

        adapter = new ArrayListAdapter<String>(getActivity(), new AlphabetItemBinder(
                getActivity()));
        setValues();
        listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes values directly. This works because setValues gives the adapter
                // this same list, in this order.
                if (buttonClicked != null) buttonClicked.onClicked(values.get(position));
                dismiss();

            }
        });

    }

    /**
     * Callers compare against these exact label strings, so changing the text changes what they
     * receive.
     */
    private void setValues() {
        values = new ArrayList<>();
        values.add("Block Contact");
        values.add("Remove Contact");
        adapter.setArrayList(values);
        listview.setAdapter(adapter);

    }


    public void setContactButtonClicked(ContactButtonClicked clicked) {
        buttonClicked = clicked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity may already be detached when the dialog is dismissed.
        if (getActivity() != null) getActivity().setTheme(R.style.AppTheme);
    }
}
