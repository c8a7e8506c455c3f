/*
 * Scans a QR code with the camera and, when the text is a valid URL, asks the server to add the
 * contact that the link points to. onViewCreated binds the reader view and starts a looping line
 * animation, while onResume and onPause start and stop the camera. Once one code has been taken,
 * the scanned flag keeps the camera off and makes later reads do nothing. A read plays a beep,
 * then either sends the link through DataCenter with this fragment as callback or pops back to
 * entry 1. responseFromServer hides the loader and shows a dialog whose buttons pop back and may
 * open ProfileFragment for the returned user.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.TitleBar;

public class QRCodeScanFragment extends BaseSupportFragment implements QRCodeReaderView.OnQRCodeReadListener, WebRequestInterface {


    private QRCodeReaderView mydecoderview;


    private ImageView line_image;

    private View parentView;

    /**
     * Set on the first read and never cleared in this class, so the camera is not restarted on
     * resume and every later read is ignored.
     */
    boolean scanned;
    /**
     * Opened on the first beep and reused by every later call to audioPlayer.
     */
    private AssetFileDescriptor soundDescriptor = null;

    public static QRCodeScanFragment newInstance() {
        return new QRCodeScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept between view recreations. On reuse it is first detached from
        // its old parent, if it still has one, because a view can have only one parent and adding
        // it again would throw.
        if (parentView == null)
            parentView = inflater.inflate(R.layout.fragment_qrcode_scanner, container, false);
        else if (parentView.getParent() != null)
            ((ViewGroup) parentView.getParent()).removeView(parentView);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mydecoderview = (QRCodeReaderView) parentView.findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);

        line_image = (ImageView) parentView.findViewById(R.id.red_line_image);

        // Moves the line vertically only, because both X values are absolute zero. Y runs from the
        // top to half the parent's height, so the line sweeps the upper half of its container.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        animation.setDuration(1000);// 动画持续时间
        // With REVERSE the line sweeps down and back, one second each way.
        animation.setRepeatCount(Animation.INFINITE);// 重复次数
        animation.setRepeatMode(Animation.REVERSE);// 反复模式
        animation.setInterpolator(new LinearInterpolator());
        line_image.setAnimation(animation);

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a code has been taken, coming back to this screen leaves the camera off.
        if (!scanned) mydecoderview.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mydecoderview.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mydecoderview.stopCamera();

        // Releases the beep player made by audioPlayer; setting mp to null lets this check skip it
        // if it runs again.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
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
    }

    @Override
    public void setTitleBar(TitleBar titleBar) {
        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setHeadingText("QR-Code Scan");
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });

        titleBar.hideRightButton();
        titleBar.hideAddButton();
    }

    private MediaPlayer mp = null;

    /**
     * Creates a fresh player for each beep and points it at the offset and declared length of the
     * beep inside the app's resources, because a raw resource is not a standalone file. prepare
     * runs synchronously, so start can follow at once. Any failure is only printed, and the scan
     * carries on without sound.
     */
    public void audioPlayer() {
        //set up MediaPlayer
        mp = new MediaPlayer();

        try {
            if (soundDescriptor == null)
                soundDescriptor = getActivity().getResources().openRawResourceFd(R.raw.zxing_beep);

            AssetFileDescriptor descriptor = soundDescriptor;
            mp.reset();
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
            mp.prepare();
            mp.setLooping(false);
            mp.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        // The camera stops on every read, but only the first read acts; any read after scanned is
        // set does nothing.
        mydecoderview.stopCamera();

        if (!scanned) {
            audioPlayer();
            scanned = true;

            if (Utils.isValidatedURL(text)) {

                // The key is everything after the last slash, so ".../c/AB12" gives "AB12", and a
                // URL ending in "/" gives an empty key. As in QRCodeScanActivity, the whole link is
                // the address the contact is added by.
                int i = text.lastIndexOf("/");

                String key = text.substring(i + 1);

                Applog.Debug("friendId", key);
                // The server receives the scanned link with a trailing slash added, so
                // ".../c/AB12" is sent as ".../c/AB12/".
                addContact(text + "/");
            } else {
                // Text that is not a URL ends the scan by popping back to entry 1, with no message
                // shown.
                getMainActivity().popBackStackTillEntry(1);
            }

        }
    }


    /**
     * Shows the loader before the request; responseFromServer hides it when the reply arrives.
     */
    private void addContact(String link) {

        getMainActivity().showSweetLoader();
        DataCenter.getInstance().addContactUsingCode(link,QRCodeScanFragment.this);
    }


    @Override
    public void responseFromServer(WebResponse webResponse) {
        // The loader is hidden for every reply, whatever its type or status; a reply that is not
        // an EntityResponse does nothing else.
        getMainActivity().hideSweetLoader();

        if (webResponse instanceof EntityResponse) {
            final EntityResponse response = (EntityResponse) webResponse;
            if (response.getStatus().equals("Success")) {
                // A success with no result shows no dialog and leaves this screen with the camera
                // stopped.
                if (response.getResult() != null) {

                    // Both buttons pop back to entry 1. "View Card" then also opens the profile of
                    // the user in the result, while "OK" only pops.
                    DialogFactory.createAlertDialogWithCustomButtonText(activtyReference, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getMainActivity().popBackStackTillEntry(1);
                            // Home, shown again by the pop, sets ProfileFragment's shared user to
                            // the signed-in user, so the pop runs before the card gets its user.
                            // This screen has then left its activity, so activtyReference is used.
                            activtyReference.getSupportFragmentManager().executePendingTransactions();
                            activtyReference.addDockableSupportFragment(ProfileFragment.newInstance((User) response.getResult()), ProfileFragment.class.getSimpleName());

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            getMainActivity().popBackStackTillEntry(1);

                        }
                    }, response.getMessage(), "View Card", "OK").show();

                }
            } else {
                // A failure without a message shows nothing and leaves this screen in place.
                if (!Utils.isEmptyOrNull(response.getMessage())) {
                    DialogFactory.createMessageDialog(activtyReference, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            getMainActivity().popBackStackTillEntry(1);

                            // A failed reply can still carry a user; if it does, that user's
                            // profile opens after the pop.
                            if (response.getResult() != null)
                                getMainActivity().addDockableSupportFragment(ProfileFragment.newInstance((User) response.getResult()), ProfileFragment.class.getSimpleName());

                        }
                    }, response.getMessage(), "Alert").show();

                }
            }
        }

    }

    @Override
    public void reloadView() {
    }

    @Override
    public void responseFromServer(ArrayListWebResponse webResponse) {
    }
}
