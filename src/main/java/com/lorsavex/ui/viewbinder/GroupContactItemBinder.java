/*
 * Binds selectable contact rows, each showing a name, a second line, an avatar and a checkbox. The
 * checkbox state is kept on the User objects in the list passed to the constructor. bindView first
 * installs a checkbox listener that writes the box's state back into usersList at the row position
 * stored in the checkbox tag. It then fills the text and image, and last restores the box from the
 * model. Because the state is kept on the models and not the views, a recycled row shows the state
 * of the user it now holds.
 */
package com.lorsavex.ui.viewbinder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.viewbinder.abstracts.ViewBinder;
import com.lorsavex.ui.views.AnyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupContactItemBinder extends ViewBinder<User> {


    final int imageSize = 130;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<User> usersList;
    private List<User> usersListForSearch;
    private boolean[] mChecked;

    public GroupContactItemBinder(Context context, List<User> users, List<User> usersListForSearch) {
        super(R.layout.item_groupcontact);
        mContext = context;
        this.usersList = users;
        this.usersListForSearch = users;
        mInflater = LayoutInflater.from(mContext);
        mChecked = new boolean[usersList.size()];
        for (int i = 0; i < mChecked.length; i++) {
            mChecked[i] = false;
        }
        mContext = context;
    }


    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(User user, int position, int item_count, View view, Activity context) {

        ViewHolder holder = (ViewHolder) view.getTag();

        // Setting a listener replaces the previous one, so a recycled checkbox drops its old
        // handler; the handler finds its row through the tag, not through a captured position.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag holds the row position as an Integer, set at the end of bindView; a
                // missing tag would fail the unboxing.
                int vPosition = (Integer) compoundButton.getTag();
                usersList.get(vPosition).setChecked(compoundButton.isChecked());
            }
        });

        // Even positions are white and odd ones use field_color.
        if (position % 2 == 0) {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.field_color));
        }

        // getType must be non-null. "corporate" users show company, industry and logo; others show
        // designation, full name and photo.
        if (user.getType().contentEquals("corporate")) {
            holder.txtUserName.setText(user.getCompany());
            holder.txtDesignation.setText(user.getIndustry());
            getUserImage(holder.imgUser, user.getCompany_logo());
        } else {
            holder.txtDesignation.setText(user.getDesignation());
            // The middle name is included only when non-empty, e.g. "Ann B Lee" versus "Ann Lee".
            if (!Utils.isEmptyOrNull(user.getM_name())) {
                holder.txtUserName.setText(user.getF_name() + " " + user.getM_name() + " " + user.getL_name());
            } else {
                holder.txtUserName.setText(user.getF_name() + " " + user.getL_name());
            }
            getUserImage(holder.imgUser, user.getPhoto_url());
        }

        // The tag is set before setChecked because setChecked can fire the listener, which reads
        // the tag. In the reverse order this row's state would be written into the previous row's
        // user.
        holder.checkbox.setTag(position);
        // position must be a valid index into usersList, so the adapter's data and this list have
        // to line up.
        holder.checkbox.setChecked(usersList.get(position).isChecked());
    }


    protected class ViewHolder extends BaseViewHolder {
        LinearLayout contactItemLayout;
        ImageView imgUser;
        AnyTextView txtUserName;
        CheckBox checkbox;
        AnyTextView txtDesignation;

        public ViewHolder(View view) {
            contactItemLayout = (LinearLayout) view.findViewById(R.id.contactItemLayout);
            imgUser = (ImageView) view.findViewById(R.id.imgUser);
            txtUserName = (AnyTextView) view.findViewById(R.id.txtUserName);
            checkbox = (CheckBox) view.findViewById(R.id.checkBox);
            txtDesignation = (AnyTextView) view.findViewById(R.id.txtDesignation);
        }
    }

    /**
     * A non-empty URL is loaded at 130 by 130 with the red avatar on error; otherwise the avatar
     * drawable is loaded directly at the same size.
     */
    private void getUserImage(ImageView v, String img_url) {

        if (!Utils.isEmptyOrNull(img_url)) {
            Picasso.get().load(img_url).resize(imageSize, imageSize).error(R.drawable.avator_small_red).into(v);
        } else {
            Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).into(v);
        }
    }
}
