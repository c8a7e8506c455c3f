/*
 * Shows the members of a group in the group-row layout, one User per row. bindView stripes the
 * background, then fills the name, the second line and the image from either the corporate fields
 * or the personal ones. Personal members whose admin field matches their own id get an admin tag
 * on their name. Images go through getUserImage, which falls back to the red avatar drawable.
 */
package com.lorsavex.ui.viewbinder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.viewbinder.abstracts.ViewBinder;
import com.lorsavex.ui.views.AnyTextView;
import com.squareup.picasso.Picasso;

public class GroupMembersItemBinder extends ViewBinder<User> {
    final int imageSize = 130;
    private Activity activity;

    public GroupMembersItemBinder(Activity a) {
        super(R.layout.item_group);
        activity = a;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    String val;

    @Override
    public void bindView(User model, int position, int item_count, View view, Activity host) {
        ViewHolder holder = (ViewHolder) view.getTag();


        // Even positions are white and odd ones use field_color.
        if (position % 2 == 0) {
            holder.grpItemLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));

        } else {
            holder.grpItemLayout.setBackgroundColor(activity.getResources().getColor(R.color.field_color));
        }
        // getType must be non-null; corporate members show company, industry and logo, and their
        // names get no admin tag.
        if (model.getType().contentEquals("corporate")) {
            holder.txtName.setText(model.getCompany());
            holder.txtMsg.setText(model.getIndustry());
            getUserImage(holder.grpImg, model.getCompany_logo());
        } else {
            holder.txtMsg.setText(model.getDesignation());
            if (!Utils.isEmptyOrNull(model.getM_name())) {
                // getAdmin must be non-null for personal members. It is compared with the member's
                // own id ignoring case, and a match appends " (admin)" to the full name.
                if (model.getAdmin().equalsIgnoreCase(model.getId())) {
                    holder.txtName.setText(model.getF_name() + " " + model.getM_name() + " " + model.getL_name() + " (admin)");
                } else {
                    holder.txtName.setText(model.getF_name() + " " + model.getM_name() + " " + model.getL_name());
                }
            } else {
                if (model.getAdmin().equalsIgnoreCase(model.getId())) {
                    // Without a middle name the tag is appended with no leading space, giving for
                    // example "Ann Lee(admin)".
                    holder.txtName.setText(model.getF_name() + " " + model.getL_name() + "(admin)");
                } else {
                    holder.txtName.setText(model.getF_name() + " " + model.getL_name());
                }
            }
            getUserImage(holder.grpImg, model.getPhoto_url());
        }
    }

    protected class ViewHolder extends BaseViewHolder {
        LinearLayout grpItemLayout;
        AnyTextView txtName;
        AnyTextView txtMsg;
        ImageView grpImg;

        public ViewHolder(View view) {
            grpItemLayout = (LinearLayout) view.findViewById(R.id.grpItemLayout);
            txtName = (AnyTextView) view.findViewById(R.id.txtGrpName);
            txtMsg = (AnyTextView) view.findViewById(R.id.txtMsg);
            grpImg = (ImageView) view.findViewById(R.id.imgGroup);
        }
    }

    /**
     * A non-empty URL is loaded at 130 by 130 with the red avatar on error; a null or empty URL
     * loads the avatar drawable directly.
     */
    private void getUserImage(ImageView v, String img_url) {

        if (!Utils.isEmptyOrNull(img_url)) {
            Picasso.get().load(img_url).resize(imageSize, imageSize).error(R.drawable.avator_small_red).into(v);
        } else {
            Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).into(v);
        }
    }

    private void getGroupImage(ImageView v, String img_url) {

        if (!Utils.isEmptyOrNull(img_url)) {
            Picasso.get().load(img_url).resize(20, 20).error(R.drawable.igroup).placeholder(R.drawable.igroup).into(v);
        } else {
            v.setBackgroundResource(R.drawable.igroup);
        }
    }
}
