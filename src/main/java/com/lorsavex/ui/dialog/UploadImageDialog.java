/*
 * Shows a titled list of two picture sources and passes the caller a lower-case key for the one
 * tapped. The callback must be set with setButtonClicked before the user taps. Unlike
 * ContactRequestOptionDialog, this one extends the support-library DialogFragment.
 */
package com.lorsavex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks where a picture comes from. The callback gets "gallery" or "camera".
 */
public class UploadImageDialog extends DialogFragment {

    private static final String[] LABELS = {"Gallery", "Camera"};
    /**
     * Runs parallel to LABELS by index: the label at position i sends CHOICES[i], so both arrays
     * must keep the same order and length.
     */
    private static final String[] CHOICES = {"gallery", "camera"};
    private ButtonClicked buttonClicked;

    public interface ButtonClicked {
        void onClicked(String text);
    }

    public static UploadImageDialog newInstance() {
        return new UploadImageDialog();
    }

    public void setButtonClicked(ButtonClicked clicked) {
        buttonClicked = clicked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Upload Image")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping row 0 ("Gallery") sends "gallery", and tapping row 1 sends
                        // "camera".
                        buttonClicked.onClicked(CHOICES[which]);
                    }
                })
                .create();
    }
}
