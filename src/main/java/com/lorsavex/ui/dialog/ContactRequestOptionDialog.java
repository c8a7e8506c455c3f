/*
 * Shows a list dialog of two fixed labels and passes the tapped label to a callback. Callers build
 * it with newInstance and register the callback with setContactButtonClicked before the user can
 * tap. onCreateDialog then maps the tapped row index straight onto OPTIONS.
 */
package com.lorsavex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Offers "Accept" or "Reject" for a contact request; the chosen label goes to the callback.
 */
public class ContactRequestOptionDialog extends DialogFragment {

    private static final String[] OPTIONS = {"Accept", "Reject"};
    private ContactButtonClicked buttonClicked;

    public interface ContactButtonClicked {
        void onClicked(String selected);
    }

    public static ContactRequestOptionDialog newInstance() {
        return new ContactRequestOptionDialog();
    }

    public void setContactButtonClicked(ContactButtonClicked clicked) {
        buttonClicked = clicked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(OPTIONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in the list given to setItems, so 0 yields
                        // "Accept" and 1 yields "Reject"; the callback receives the label itself,
                        // not the index.
                        buttonClicked.onClicked(OPTIONS[which]);
                    }
                })
                .create();
    }
}
