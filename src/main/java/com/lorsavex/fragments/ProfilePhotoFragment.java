/*
 * Shows one user's photo on its own screen, whose title-bar left button pops the fragment back
 * stack. newInstance stores the user in a static field shared by every instance, so it must be
 * called before the view is created. onCreateView reuses one inflated view and, outside portrait,
 * prepares match-parent params with 30-pixel margins. onViewCreated applies those params and loads
 * the photo through Utils.getImage, passing this fragment as the ImageDelegate so that a later
 * callback can redraw the image on the UI thread.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.interfaces.ImageDelegate;
import com.lorsavex.ui.views.TitleBar;

public class ProfilePhotoFragment extends BaseSupportFragment implements View.OnClickListener, ImageDelegate {
    RelativeLayout.LayoutParams params;
    private View parentView;
    /**
     * Static: creating a second screen through newInstance replaces the user shown by any earlier
     * instance.
     */
    private static User user;

    RelativeLayout profileView;
    ImageView imgPhoto;

    public static ProfilePhotoFragment newInstance(User us) {
        user=us;
        return new ProfilePhotoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused. It must be detached from its old parent first, if it still
        // has one, because adding a view that already has a parent throws IllegalStateException.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_profile_photo, container, false);
        } else if (parentView.getParent() != null) {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        }

        // On the first creation profileView is still null, so the params are only stored here.
        // onViewCreated applies them when the photo URL is non-empty.
        if (UIHelper.getScreenOrientation(getMainActivity()) != Configuration.ORIENTATION_PORTRAIT) {
            OSHelper.screenSizeHeight(getActivity());
             params = new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.MATCH_PARENT,
                     RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(30, 30, 30, 30);
            if (profileView != null)
                profileView.setLayoutParams(params);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets the activity rotate freely while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        imgPhoto = (ImageView) parentView.findViewById(R.id.imgqrcode);
        profileView = (RelativeLayout) parentView.findViewById(R.id.imageView);
        OSHelper.screenSizeHeight(getActivity());

        // Layout params and the image are applied only for a non-empty photo URL. Otherwise the
        // inflated layout is left as it is.
        if (!Utils.isEmptyOrNull(user.getPhoto_url())) {
            if (params != null)
                profileView.setLayoutParams(params);

            // Resource id 0 removes the background drawable, so only the bitmap shows.
            imgPhoto.setBackgroundResource(0);
            imgPhoto.setImageBitmap(Utils.getImage(user.getPhoto_url(), "userImage", this));
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored in the base class field. The cast throws ClassCastException if the host is not a
        // MainActivity.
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
        // The title shows the stored user's name, so newInstance must have run first.
        titleBar.setHeadingText(user.getName());
        // Chooses the settings icon variant according to the dock activity's IsPush state.
        if (getDockActivity().IsPush())
            titleBar.showRightButton(R.drawable.icon_setting_push);
        else
            titleBar.showRightButton(R.drawable.icon_setting);

        titleBar.hideAddButton();
    }

    @Override
    public void onClick(View view) {
        // No ids are handled, so clicks routed here have no effect.
        switch (view.getId()) {

        }
    }

    /**
     * The callback may arrive off the UI thread, so the view update is posted to the UI thread. It
     * may also arrive after this screen has left its activity; then nothing is shown.
     */
    @Override
    public void ImageDelegate(String imagePath) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fetches the bitmap again for the same URL and passes this fragment once more as
                // the delegate.
                imgPhoto.setImageBitmap(Utils.getImage(user.getPhoto_url(), "userImage", ProfilePhotoFragment.this));
            }
        });
    }
}
