/*
 * Collects a group subject as the first step of group creation and opens GroupContactsFragment
 * with it. The in-layout done icon and the title bar's Next button both require a non-empty
 * subject. The icon opens the contacts screen with its done icon shown, while Next opens it with
 * the icon hidden. The instance is retained, and onDestroyView drops parentView, so each new view
 * is inflated afresh.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.ui.views.AnyEditTextView;
import com.lorsavex.ui.views.TitleBar;

public class GroupCreateFragment extends BaseSupportFragment {
    ImageView imgDone;
    ViewGroup container;
    LayoutInflater inflater;
    View parentView;
    String grpName;
    ImageView imgGroup;
    private AnyEditTextView txtGroup;

    public static GroupCreateFragment newInstance() {
        return new GroupCreateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated anew for each view, as onDestroyView drops the old one; the saved view state
        // brings back the subject text.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_group_create,
                    container, false);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // imgGroup is looked up but gets no listener in this class.
        imgGroup = (ImageView) parentView.findViewById(R.id.imgGroup);
        txtGroup = (AnyEditTextView) parentView.findViewById(R.id.txtGroup);
        imgDone = (ImageView) parentView.findViewById(R.id.ivDone);
        setListeners();
    }

    /**
     * Any subject with at least one character is accepted, so a single space passes the check. An
     * empty subject only shows a toast.
     */
    private void setListeners() {
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtGroup.getText().toString().length() > 0) {
                    // Passes true, so the contacts screen shows its own done icon beside the title
                    // bar's Create button.
                    getMainActivity().addDockableSupportFragment(
                            GroupContactsFragment.newInstance(txtGroup
                                    .getText().toString(), true),
                            GroupContactsFragment.class.getSimpleName());

                } else {
                    UIHelper.showShortToastInCenter(activtyReference,
                            "Please provide group subject");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance must not hold a view built with an activity that is going away.
        parentView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other activity throws a
        // ClassCastException here.
        activtyReference = (MainActivity) activity;
    }

    @Override
    public void setTitleBar(TitleBar titleBar) {
        // Sets the header color to white; the rest sets up back navigation and the Next button.
        titleBar.setHeaderColor(getResources().getColor(android.R.color.white));
        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setHeadingText("New group");
        titleBar.hideAddButton();
        titleBar.setRightButtonDrawable(R.drawable.done, "Next");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the one-argument newInstance, so the next screen hides its done icon and
                // submits only through its Create button.
                if (txtGroup.getText().toString().length() > 0) {
                    getMainActivity().addDockableSupportFragment(
                            GroupContactsFragment.newInstance(txtGroup.getText()
                                    .toString()),
                            GroupContactsFragment.class.getSimpleName());
                } else {
                    UIHelper.showShortToastInCenter(activtyReference,
                            "Please provide group subject");
                }
            }
        });
    }
}
