/*
 * Binds users returned by a search to rows showing a name, an avatar and a relationship status
 * line. bindView binds nothing for the user whose id is "1", compared ignoring case. Every other
 * row gets a striped background, a corporate or personal name, and a status from getStatus.
 * getStatus turns the relation status into a display label, and bindView shows an empty string
 * when it returns null.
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

public class SearchItemBinder extends ViewBinder<User> {

    final int imageSize = 130;
    private Activity mContext;

    public SearchItemBinder(Activity context) {
        super(R.layout.item_search_contact);
        mContext = context;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(User user, int position, int item_count, View view, Activity activity) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // getId must be non-null; every step below runs only for ids other than "1".
        if (!user.getId().equalsIgnoreCase("1")) {
            if (position % 2 == 0) {
                holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.field_color));
            }


            // getType must be non-null; corporate users show the company name and the logo cropped
            // to 130 by 130.
            if (user.getType().contentEquals("corporate")) {
                holder.txtUserName.setText(user.getCompany());
                // getStatus only reads the user, so both calls give the same label, and a null
                // result becomes an empty line.
                holder.txtStatus.setText(getStatus(user) != null ? getStatus(user) : "");

                if (!Utils.isEmptyOrNull(user.getCompany_logo())) {
                    Picasso.get().load(user.getCompany_logo()).resize(imageSize, imageSize).centerCrop().error(R.drawable.avator_small_red).placeholder(R.drawable.avator_small_red).into(holder.imgUser);
                } else {
                    Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).centerCrop().into(holder.imgUser);
                }

            } else {
                // The middle name is used only when non-empty, so "Ann", "", "Lee" shows as "Ann
                // Lee".
                if (!Utils.isEmptyOrNull(user.getM_name())) {
                    holder.txtUserName.setText(user.getF_name() + " " + user.getM_name() + " " + user.getL_name());
                } else {
                    holder.txtUserName.setText(user.getF_name() + " " + user.getL_name());
                }
                holder.txtStatus.setText(getStatus(user) != null ? getStatus(user) : "");

                // Personal users use only the photo URL, fitted to the view, with the red avatar
                // as placeholder and error image; there is no company-logo fallback in this
                // binder.
                if (!Utils.isEmptyOrNull(user.getPhoto_url())) {
                    Picasso.get().load(user.getPhoto_url()).fit().error(R.drawable.avator_small_red).placeholder(R.drawable.avator_small_red).into(holder.imgUser);

                } else {
                    Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).centerCrop().into(holder.imgUser);
                }
            }
        }


    }

    /**
     * Maps relation_status ignoring case: "blocked" gives "Blocked Friend" and "friend" gives
     * "Already Friend"; null or any other value returns null.
     */
    private String getStatus(User user) {
        if (user.getrelation_status() != null) {
            if (user.getrelation_status().equalsIgnoreCase("blocked")) {
                return "Blocked Friend";
            } else if (user.getrelation_status().equalsIgnoreCase("friend")) {
                return "Already Friend";
            }
        }
        return null;
    }

    protected class ViewHolder extends BaseViewHolder {
        LinearLayout contactItemLayout;
        ImageView imgUser;
        AnyTextView txtUserName;
        AnyTextView txtStatus;

        public ViewHolder(View view) {
            // The search layout's root id is searchItemLayout, held in a field named like the one
            // in the contact binder.
            contactItemLayout = (LinearLayout) view.findViewById(R.id.searchItemLayout);
            imgUser = (ImageView) view.findViewById(R.id.imgUser);
            txtUserName = (AnyTextView) view.findViewById(R.id.txtUserName);
            txtStatus = (AnyTextView) view.findViewById(R.id.status);
        }
    }
}
