/*
 * Scans a QR code with the camera and turns it into a contact saved on the phone. onCreate wires
 * the decoder view to this listener, starts a repeating pulse on the scan line and asks for
 * permission to write contacts. On the first read, onQRCodeRead stops the camera, plays a beep and
 * sets scanned, so later reads and onResume do nothing more than keep the camera off. It then
 * sends a valid URL code, with a trailing slash, to DataCenter.addContactUsingCode, or closes the
 * screen for any other text. The server's User reply is turned into a name, phone numbers and
 * email, saved through addContactToMobile, and the user is offered that user's profile in
 * MainActivity.
 */
package com.lorsavex.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityResponse;
import com.lorsavex.ui.dialog.DialogFactory;

import java.io.Serializable;

public class QRCodeScanActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener, ActivityCompat.OnRequestPermissionsResultCallback, WebRequestInterface {
    /**
     * Request code sent with the contacts permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACTS = 0;
    private QRCodeReaderView mydecoderview;
    private ImageView line_image;
    /**
     * Opened from the raw beep resource on the first play and reused on later plays.
     */
    private AssetFileDescriptor soundDescriptor = null;
    private MediaPlayer mp = null;
    /**
     * Set on the first read. It blocks handling of further codes and stops onResume from
     * restarting the camera.
     */
    boolean scanned;

    public static QRCodeScanActivity newInstance() {
        return new QRCodeScanActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qrcode_scanner);
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
        line_image = (ImageView) findViewById(R.id.red_line_image);
        // The line's vertical scale pulses between 0.9 and 1.0 every 100 ms, reversing direction
        // each cycle with no end count.
        ObjectAnimator red_line_animation = ObjectAnimator.ofFloat(line_image, "scaleY", 0.9f, 1.0f);
        red_line_animation.setDuration(100);
        red_line_animation.setRepeatCount(ValueAnimator.INFINITE);
        red_line_animation.setRepeatMode(ValueAnimator.REVERSE);
        red_line_animation.start();
        // The permission is requested on every create. Scanning starts regardless of the answer.
        requestContactPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a code has been read the camera stays off, so returning from a dialog or another
        // app does not start a new scan.
        if(!scanned)
            mydecoderview.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground; onResume starts it
        // again only if no code has been read.
        mydecoderview.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mydecoderview.stopCamera();
        // mp is still null if no beep was played, so it is released only when a player exists.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Creates a new MediaPlayer on each call and plays the beep once. It reads from the shared
     * descriptor's offset and declared length because a raw resource sits inside the package file,
     * not in a file of its own. Any failure, such as a prepare error, is only printed, and
     * scanning goes on without sound.
     */
    public void audioPlayer() {

        mp = new MediaPlayer();
        try {
            if (soundDescriptor == null) {
                soundDescriptor = this.getResources().openRawResourceFd(R.raw.zxing_beep);
            }
            AssetFileDescriptor desc = soundDescriptor;
            mp.reset();
            mp.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getDeclaredLength());
            mp.prepare();
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQRCodeRead(String code, PointF[] points) {
        // The camera is stopped on every read, including repeat reads that are otherwise ignored.
        mydecoderview.stopCamera();
        if(scanned == false) {
            audioPlayer();
            scanned = true;

            if(Utils.isValidatedURL(code)) {
                // friendId is the text after the last slash; a code ending in "/card/42" gives
                // "42". It is only logged, and the full code is what gets sent.
                String friendId = code.substring(code.lastIndexOf("/") + 1);

                Applog.Debug("friendId", friendId);
                // A slash is appended to the scanned URL before it goes to DataCenter.
                addContact(code + "/");
            }
            else
            {
                // Any code that is not a valid URL closes the scanner without a message.
                finish();
            }
        }
    }

    private void addContact(String code) {
        showSweetLoader();
        DataCenter.getInstance().addContactUsingCode(code, QRCodeScanActivity.this);
    }

    private void requestContactPermission() {
        // The answer arrives in onRequestPermissionsResult, which checks it against
        // REQUEST_CONTACTS.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS},
                REQUEST_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS) {
            Log.i(" TAG ", "Received response for Contacts permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "You need to grant contact permission to write contacts", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void responseFromServer(WebResponse httpResponse) {
        hideSweetLoader();
        // A reply that is not an EntityResponse, or is null, is ignored. The loader is hidden and
        // the screen stays open with the camera off.
        if(httpResponse instanceof EntityResponse) {
            final EntityResponse response = (EntityResponse) httpResponse;
            if(response.getStatus().equals("Success")) {
                // On a success status with a null result, no contact is saved and no dialog is
                // shown.
                if(response.getResult() != null) {
                    // The result is cast to User here. The same object is later put into the
                    // bundle as a Serializable.
                    User resultUser = (User) response.getResult();

                    String contactName;
                    // Corporate users are saved under their company name. Others are saved under
                    // first, middle and last name, with the middle name left out when it is empty
                    // or null; for example, "Ann", "" and "Lee" give "Ann Lee".
                    if(resultUser.getType().equals("corporate")) {
                        contactName = resultUser.getCompany();
                    } else {
                        if(!Utils.isEmptyOrNull(resultUser.getM_name()))
                            contactName = resultUser.getF_name() + " " + resultUser.getM_name() + " " + resultUser.getL_name();
                        else
                            contactName = resultUser.getF_name() + " " + resultUser.getL_name();
                    }

                    String mobileNumber = resultUser.getMobile_number();
                    String email = resultUser.getEmail();
                    String homeNumber = resultUser.getHome_number();
                    String officeNumber = resultUser.getOffice_number();

                    // The contact is written before the dialog appears, so it is saved whichever
                    // button is pressed.
                    addContactToMobile(contactName, mobileNumber, email, homeNumber, officeNumber);

                    // The first listener closes this screen and opens MainActivity with frag set
                    // to "profile" and the returned user. The second listener only dismisses the
                    // dialog and closes the screen.
                    DialogFactory.createAlertDialogWithCustomButtonText(this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // finish only marks the activity to close, so the code after
                                    // it in this callback still runs and starts MainActivity.
                                    finish();
                                    Bundle b = new Bundle();
                                    b.putString("frag", "profile");
                                    b.putSerializable("user", (Serializable) response.getResult());
                                    changeActivity(MainActivity.class, false, b);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    finish();
                                }
                            }, response.getMessage(), "View Card", "OK").show();
                }
            } else {
                // A failure with an empty or null message shows nothing and leaves the scanner
                // open with the camera stopped.
                if (!Utils.isEmptyOrNull(response.getMessage())) {
                    DialogFactory.createMessageDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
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
    public void responseFromServer(ArrayListWebResponse response) {

    }
}
