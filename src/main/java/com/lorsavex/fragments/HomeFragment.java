package com.lorsavex.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.lorsavex.helpers.DataHolder;
import com.lorsavex.ui.views.TitleBar;

/**
 * Home screen after login: the signed-in user's own card, plus, once, the messages that the login
 * left for it (account activated, profile incomplete).
 */
public class HomeFragment extends ProfileFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ProfileFragment shows the user held in its shared field, which other cards overwrite.
        ProfileFragment.newInstance(DataHolder.getInstance().getUser());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataHolder holder = DataHolder.getInstance();
        String activeMsg = holder.getActiveMsg();
        if (holder.getAlert() == 1) {
            // Confirm opens the profile editor; "Later" keeps the user on Home.
            getMainActivity().showEditProfileAlert("Edit Profile", "Later", holder.getAlertMsg(),
                    activeMsg != null ? activeMsg : "Complete your profile");
        } else if (activeMsg != null) {
            getMainActivity().showSweetSuccessAlert("Ok", "Cancel", "", activeMsg);
        }
        holder.setActiveMsg(null);
        holder.setAlert(0);
        holder.setAlertMsg(null);
    }

    @Override
    public void setTitleBar(TitleBar titleBar) {
        super.setTitleBar(titleBar);
        // Home is the last entry: its logo does not pop it and leave an empty screen.
        titleBar.setOnLeftClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stay on Home: rebuild this view with the layout for the new orientation.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }
}
