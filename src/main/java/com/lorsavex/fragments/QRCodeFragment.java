/*
 * Shows a user's QR code image under a button labelled with the user's card name. Both that button
 * and the title-bar left button pop the fragment back stack. newInstance stores the user in a
 * static field shared by every instance, and onViewCreated reads it. The view is inflated once and
 * reused, the image is sized to a square of 40% of the screen height, and Picasso loads the QR
 * code URL into it, logging any load failure.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.OSHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class QRCodeFragment extends BaseSupportFragment implements View.OnClickListener {

    RelativeLayout.LayoutParams params;
    private View parentView;
    /**
     * Static: a later newInstance call changes the user for every instance.
     */
    private static User user;

    AnyTextView btnMyCard;
    ImageView imgqrcode;

    public static QRCodeFragment newInstance(User us) {
        user = us;
        return new QRCodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused across onCreateView calls and detached from its previous parent
        // first, if it still has one.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_qrcode, container, false);
        } else if (parentView.getParent() != null) {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        }

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        btnMyCard = (AnyTextView) parentView.findViewById(R.id.btnMyCard);
        imgqrcode = (ImageView) parentView.findViewById(R.id.imgqrcode);

        // Case-sensitive match. A null type or any other value gets the first-name label.
        if("corporate".equals(user.getType()))
            btnMyCard.setText("CO's Card");
        else
            btnMyCard.setText(user.getF_name() + "'s Card");

        int screenHeight = OSHelper.screenSizeHeight(getActivity());
        // Integer arithmetic truncates: a 1920-pixel screen gives 1920 * 40 / 100 = 768 pixels,
        // and a 1234-pixel screen gives 49360 / 100 = 493.
        int height = screenHeight * 40 / 100;
        int width = screenHeight * 40 / 100;
        // Both sides are the same value, so the image area is square.
        params = new RelativeLayout.LayoutParams(height, width);
        imgqrcode.setLayoutParams(params);
        btnMyCard.setOnClickListener(this);

        // Without a QR code URL nothing is loaded, and the image keeps whatever the layout gives
        // it.
        if (!Utils.isEmptyOrNull(user.getQr_code())) {
            // Turns on logging for the shared Picasso instance, so it stays on for later loads
            // elsewhere too.
            Picasso.get().setLoggingEnabled(true);
            Log.d("i-Card ", user.getQr_code());
            Picasso.get().load(user.getQr_code())
                    .into(imgqrcode, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load is only logged. The image view is left unchanged.
                            Log.e("i-Card Error", e.getMessage());

                        }
                    });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity.
        this.activtyReference = (MainActivity) activity;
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
        titleBar.setHeadingText("QR-Code");
        if (getDockActivity().IsPush())
            titleBar.showRightButton(R.drawable.icon_setting_push);
        else
            titleBar.showRightButton(R.drawable.icon_setting);

        titleBar.hideAddButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMyCard:
                // The card button closes this screen, returning to the previous entry on the back
                // stack.
                getFragmentManager().popBackStack();
                break;
        }
    }

}
