/*
 * Fills a contact row from a User with an alternating background, a display name, a second line
 * and an avatar loaded through Picasso. bindView picks one of three layouts from the user's
 * fields. Users carrying a token or a type are shown as corporate or individual. The rest are
 * shown either as a group or as a plain named entry. Each image branch falls back to a bundled
 * drawable when no URL is present, and the activity given to the constructor supplies the colour
 * resources.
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

public class ContactItemBinder extends ViewBinder<User> {

    /**
     * Edge length in pixels for the resize() calls below; the fit() branches size the image to the
     * ImageView instead.
     */
    final int imageSize = 130;
    private Activity mContext;

    public ContactItemBinder(Activity context) {
        super(R.layout.item_contact);
        mContext = context;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(User user, int position, int item_count, View view, Activity activity) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Even positions are white and odd ones use field_color, so rows 0, 2 and 4 alternate with
        // rows 1, 3 and 5.
        if (position % 2 == 0) {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.field_color));
        }

       // Either field being non-null is enough to take the profile path; only when both are null
       // does the group and name path run.
       if ( user.getToken() != null || user.getType() != null) {

           // Corporate users show company and industry, and only the company logo is tried as the
           // image. A user with a token but no type is shown as an individual.
           if ("corporate".equals(user.getType())) {
               holder.txtUserName.setText(user.getCompany());
               holder.txtDesignation.setText(user.getIndustry());

               if (!Utils.isEmptyOrNull(user.getCompany_logo())) {
                   // The logo is cropped to 130 by 130; the red avatar shows while loading and
                   // stays there if the load fails.
                   Picasso.get().load(user.getCompany_logo()).resize(imageSize, imageSize).centerCrop().error(R.drawable.avator_small_red).placeholder(R.drawable.avator_small_red).into(holder.imgUser);
               } else {
                   Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).centerCrop().into(holder.imgUser);
               }

           } else {
               // The middle name is inserted only when it is non-empty: "Ann", "B", "Lee" gives
               // "Ann B Lee", while an empty middle name gives "Ann Lee".
               if (!Utils.isEmptyOrNull(user.getM_name())) {
                   holder.txtUserName.setText(user.getF_name() + " " + user.getM_name() + " " + user.getL_name());
               } else {
                   holder.txtUserName.setText(user.getF_name() + " " + user.getL_name());
               }

               holder.txtDesignation.setText(user.getCompany());

               // Image priority is the photo, then the company logo, then the bundled avatar; the
               // first non-empty URL is the one loaded.
               if (!Utils.isEmptyOrNull(user.getPhoto_url())) {
                   Picasso.get().load(user.getPhoto_url()).fit().error(R.drawable.avator_small_red).placeholder(R.drawable.avator_small_red).into(holder.imgUser);

               } else if (!Utils.isEmptyOrNull(user.getCompany_logo())) {
                   Picasso.get().load(user.getCompany_logo()).fit().error(R.drawable.avator_small_red).placeholder(R.drawable.avator_small_red).into(holder.imgUser);

               } else {
                   Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).centerCrop().into(holder.imgUser);
               }
           }
       } else {
           // The name line is set only when name is non-null.
           if (user.name != null) {
               holder.txtUserName.setText(user.name);
           }
           // getIs_group must be non-null here. The value "1", compared ignoring case, marks a
           // group, which gets the label "Group" and the group drawable.
           if (user.getIs_group().equalsIgnoreCase("1")) {
               holder.txtDesignation.setText("Group");
               Picasso.get().load(R.drawable.igroup).resize(imageSize, imageSize).centerCrop().into(holder.imgUser);
           } else {
               // Non-group entries get an empty second line and use only their photo, falling back
               // to the red avatar.
               holder.txtDesignation.setText("");
               if (!Utils.isEmptyOrNull(user.getPhoto_url())) {
                   Picasso.get().load(user.getPhoto_url()).fit().error(R.drawable.avator_small_red).placeholder(R.drawable.avator_small_red).into(holder.imgUser);
               } else {
                   Picasso.get().load(R.drawable.avator_small_red).resize(imageSize, imageSize).centerCrop().into(holder.imgUser);
               }

           }
       }
    }

    protected class ViewHolder extends BaseViewHolder {
        LinearLayout contactItemLayout;
        ImageView imgUser;
        AnyTextView txtUserName;
        AnyTextView txtDesignation;

        public ViewHolder(View view) {
            contactItemLayout = (LinearLayout) view.findViewById(R.id.contactItemLayout);
            imgUser = (ImageView) view.findViewById(R.id.imgUser);
            txtUserName = (AnyTextView) view.findViewById(R.id.txtUserName);
            txtDesignation = (AnyTextView) view.findViewById(R.id.txtDesignation);
        }
    }

    private void getGroupImage(ImageView img, String img_url) {
        if (!Utils.isEmptyOrNull(img_url)) {
            Picasso.get().load(img_url).resize(imageSize, imageSize).error(R.drawable.igroup).placeholder(R.drawable.igroup).into(img);
        } else {
            Picasso.get().load(R.drawable.igroup).resize(imageSize, imageSize).into(img);
        }
    }
}
