/*
 * Static builders for the app's Yes/No, Accept/Reject, OK and two-choice dialogs. Every
 * AlertDialog builder ends with create() and returns the dialog unshown, so the caller decides
 * when to show it. The SweetAlertDialog two-choice builders also return without calling show,
 * while showSweetLoader shows its dialog before returning it. Several methods only delegate:
 * createQuitDialog to createTwoButtonDialog, createAlertDialog to the custom-text builder with
 * "Yes" and "No", and the three-argument createMessageDialog to the titled one with a null title.
 */
package com.lorsavex.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Builds the app's dialogs. The AlertDialog builders return the dialog unshown; showSweetLoader
 * shows its loader at once.
 */
public class DialogFactory {

    /**
     * messageId is a string resource id. "No" gets a null listener, so tapping it only closes the
     * dialog.
     */
    public static AlertDialog createTwoButtonDialog(Context context, DialogInterface.OnClickListener yesListener, int messageId) {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", null)
                .create();
    }

    /**
     * Returns exactly what createTwoButtonDialog builds for the same arguments.
     */
    public static AlertDialog createQuitDialog(Context context, DialogInterface.OnClickListener yesListener, int messageId) {
        return createTwoButtonDialog(context, yesListener, messageId);
    }

    /**
     * Like createTwoButtonDialog, but it adds a title; both title and message are given as
     * resource ids.
     */
    public static AlertDialog createSimpleDialog(Context context, DialogInterface.OnClickListener yesListener, int messageId, int titleId) {
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", null)
                .create();
    }

    /**
     * Unlike the Yes/No builders, both buttons carry a listener, so Reject can run code instead of
     * only closing the dialog.
     */
    public static AlertDialog createAcceptRejectDialog(Context context, DialogInterface.OnClickListener acceptListener,
                                                       DialogInterface.OnClickListener rejectListener, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Accept", acceptListener)
                .setNegativeButton("Reject", rejectListener)
                .create();
    }

    public static AlertDialog createAlertDialog(Context context, DialogInterface.OnClickListener yesListener, String message) {
        // Passes a null negative listener, so "No" only dismisses. The message here is a plain
        // String, not a resource id.
        return createAlertDialogWithCustomButtonText(context, yesListener, null, message, "Yes", "No");
    }

    public static AlertDialog createAlertDialogWithCustomButtonText(Context context, DialogInterface.OnClickListener positiveListener,
                                                                    DialogInterface.OnClickListener negativeListener, String message,
                                                                    String positiveText, String negativeText) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    public static AlertDialog createMessageDialog(Context context, DialogInterface.OnClickListener okListener, String message) {
        // Delegates with a null title, so only the message and an OK button are set.
        return createMessageDialog(context, okListener, message, null);
    }

    public static AlertDialog createMessageDialog(Context context, DialogInterface.OnClickListener okListener, String message, String title) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create();
    }

    /**
     * Each button text goes with the listener in the same place: confirmText with confirmListener,
     * cancelText with cancelListener.
     */
    public static SweetAlertDialog showSweetAlertDialogTwoChoice(Context context, int alertType, String title, String content,
                                                                 String confirmText, String cancelText,
                                                                 SweetAlertDialog.OnSweetClickListener confirmListener,
                                                                 SweetAlertDialog.OnSweetClickListener cancelListener) {
        // showCancelButton(true) turns on the second button, the one that carries cancelText and
        // cancelListener. The returned dialog still has to be shown by the caller.
        return new SweetAlertDialog(context, alertType)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .showCancelButton(true)
                .setConfirmClickListener(confirmListener)
                .setCancelClickListener(cancelListener);
    }

    public static SweetAlertDialog showSweetAlertDialogTwoChoiceOfMessage(Context context, int alertType, String title, String message,
                                                                          String confirmText, String cancelText,
                                                                          SweetAlertDialog.OnSweetClickListener confirmListener,
                                                                          SweetAlertDialog.OnSweetClickListener cancelListener) {
        // Builds the same dialog as showSweetAlertDialogTwoChoice, with message going in as the
        // content text.
        return showSweetAlertDialogTwoChoice(context, alertType, title, message, confirmText, cancelText, confirmListener, cancelListener);
    }

    public static SweetAlertDialog showSweetLoader(Context context, int alertType, String title) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, alertType).setTitleText(title);
        // Because it is not cancelable, neither back nor an outside tap closes the loader; the
        // caller must dismiss the returned dialog when its work ends.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
