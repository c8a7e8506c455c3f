/*
 * Binds a GroupMember to a group row with its title text, a striped background and a group picture
 * loaded through Picasso. The activity passed in supplies the colours. getGroupImage falls back to
 * the bundled group drawable when no image URL is set.
 */
package com.lorsavex.ui.viewbinder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsavex.androidapp.R;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.viewbinder.abstracts.ViewBinder;
import com.lorsavex.ui.views.AnyTextView;
import com.squareup.picasso.Picasso;

public class GroupItemBinder extends ViewBinder<GroupMember> {
    final int imageSize = 130;
    private Activity activity;
    String val;

    public GroupItemBinder(Activity a) {
        super(R.layout.item_group);
        activity = a;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(GroupMember model, int position, int item_count, View view, Activity host) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.txtName.setText(model.getTitle());

        // The striping here is the reverse of the contact binders: odd positions are white, and
        // even ones, including row 0, use field_color.
        if (position % 2 == 1) {
            holder.grpItemLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));

        } else {
            holder.grpItemLayout.setBackgroundColor(activity.getResources().getColor(R.color.field_color));
        }

        // The image URL comes from the model's getGroupImg and goes through the 130-pixel loader
        // below.
        getGroupImage(holder.grpImg, model.getGroupImg());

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
     * With a URL, the image is resized to 130 by 130 and shows the group drawable while loading or
     * on error; an empty or null URL loads that drawable directly.
     */
    private void getGroupImage(ImageView v, String img_url) {

        if (!Utils.isEmptyOrNull(img_url)) {
            Picasso.get().load(img_url).resize(imageSize, imageSize).error(R.drawable.igroup).placeholder(R.drawable.igroup).into(v);
        } else {
            Picasso.get().load(R.drawable.igroup).resize(imageSize, imageSize).into(v);
        }


    }
}
