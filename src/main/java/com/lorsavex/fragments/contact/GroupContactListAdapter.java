/*
 * Backs a contact list with a checkbox on each row, used to pick users, and lets the list be
 * narrowed by a name search. The shown list usersList and the search source usersListForSearch
 * start as the same list object. The filter later swaps usersList for a new filtered list, while
 * the source stays whole. Each row's checkbox writes its state straight into the User at that
 * position, so the selection lives on the User objects and survives view recycling. getView fills
 * rows from usersList, and getImage loads each avatar with Picasso.
 */
package com.lorsavex.fragments.contact;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsavex.androidapp.R;
import com.lorsavex.entities.User;
import com.lorsavex.helpers.TransformationHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.transformation.TransformationType;
import com.lorsavex.ui.views.AnyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class GroupContactListAdapter extends BaseAdapter implements Filterable {
    /**
     * List the adapter shows. publishResults replaces it with the filter's result list, so row
     * positions always refer to the current filtered view.
     */
    private List<User> usersList;
    private List<User> usersChecked;
    /**
     * Unfiltered source that the filter searches. It is only assigned in the constructor.
     */
    private List<User> usersListForSearch;
    private LayoutInflater mInflater;
    private Context mContext;
    private AlphabetIndexer mIndexer;
    /**
     * One flag for each user in the list given at construction, indexed by the position kept in a
     * checkbox tag. Its length does not follow later filtering.
     */
    private boolean mChecked[];

    public GroupContactListAdapter(Context context, List<User> usersList, List<User> usersChecked) {
        this.mContext = context;
        this.usersList = usersList;
        this.usersChecked = usersChecked;
        this.usersListForSearch = usersList;
        mInflater = LayoutInflater.from(this.mContext);

        mChecked = new boolean[this.usersList.size()];
        for (int i = 0; i < mChecked.length; i++) {
            mChecked[i] = false;
        }
    }

    public int getCount() {
        return usersList.size();
    }

    public Object getItem(int pos) {
        return usersList.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Empties usersList in place. Before any filter has run, this is the same object as
     * usersListForSearch, so the search source is emptied too.
     */
    public void clearAdapter() {
        usersList.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores a checkbox's state in mChecked at the position held in the button's tag.
     */
    CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mChecked[(Integer) buttonView.getTag()] = isChecked;
        }
    };

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and wires a row only when no recycled view is offered. The holder saves the
        // findViewById lookups so they are not repeated when the row is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_groupcontact, null);
            holder = new ViewHolder();

            holder.contactItemLayout = (LinearLayout) convertView.findViewById(R.id.contactItemLayout);
            holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
            holder.txtUserName = (AnyTextView) convertView.findViewById(R.id.txtUserName);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.txtDesignation = (AnyTextView) convertView.findViewById(R.id.txtDesignation);

            // Attached once for each inflated row and kept through recycling. It therefore reads
            // the row position from the checkbox tag instead of capturing position.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = (int) buttonView.getTag();
                    usersList.get(index).setChecked(buttonView.isChecked());
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User item = usersList.get(position);
        // Backgrounds alternate: even positions are white and odd positions get field_color, so
        // position 3 gets field_color. Both branches set a colour, so a recycled row never keeps
        // its previous shading.
        if (position % 2 == 0) {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.field_color));
        }

        // Corporate entries show the company name, industry and logo. All other types show the
        // person's name, designation and photo.
        if (item.getType().contentEquals("corporate")) {
            holder.txtUserName.setText(WordUtils.capitalize(item.getCompany()));
            holder.txtDesignation.setText(WordUtils.capitalize(item.getIndustry()));
            getImage(holder.imgUser, item.getCompany_logo());
        } else {
            holder.txtDesignation.setText(WordUtils.capitalize(item.getDesignation()));
            // The middle name is added only when present, giving "First Middle Last" or "First
            // Last", with each part capitalized by WordUtils.
            if (!Utils.isEmptyOrNull(item.getM_name())) {
                holder.txtUserName.setText(WordUtils.capitalize(item.getF_name()) + " " +
                        WordUtils.capitalize(item.getM_name()) + " " +
                        WordUtils.capitalize(item.getL_name()));
            } else {
                holder.txtUserName.setText(WordUtils.capitalize(item.getF_name()) + " " +
                        WordUtils.capitalize(item.getL_name()));
            }

            getImage(holder.imgUser, item.getPhoto_url());
        }

        // The tag must be set before setChecked. setChecked can fire the listener, which uses the
        // tag to pick the User. Otherwise a recycled row would still hold the old position and
        // write this state onto that other user.
        holder.checkbox.setTag(position);
        holder.checkbox.setChecked(usersList.get(position).isChecked());
        return convertView;
    }

    /**
     * With a URL, the placeholder shows until the picture loads. Without one, the placeholder
     * drawable itself is loaded, so both paths get the same square crop and fit to the view.
     */
    private void getImage(ImageView imageView, String url) {
        if (!Utils.isEmptyOrNull(url)) {
            Picasso.get().load(url)
                    .placeholder(R.drawable.avator_small_red)
                    .transform(TransformationHelper.getTransformation(TransformationType.CropSquare, mContext, 0)).fit()
                    .into(imageView);
        } else {
            Picasso.get().load(R.drawable.avator_small_red)
                    .placeholder(R.drawable.avator_small_red)
                    .error(R.drawable.avator_small_red)
                    .transform(TransformationHelper.getTransformation(TransformationType.CropSquare, mContext, 0)).fit()
                    .into(imageView);
        }
    }

    /**
     * Cached child views of one row, kept as the row view's tag.
     */
    private static class ViewHolder {
        LinearLayout contactItemLayout;
        ImageView imgUser;
        AnyTextView txtUserName, txtDesignation;
        CheckBox checkbox;
    }

    public void setIndexer(AlphabetIndexer indexer) {
        mIndexer = indexer;
    }

    /**
     * Filter runs performFiltering off the UI thread and publishResults on it, so only
     * publishResults touches usersList and notifies the list.
     */
    Filter myFilter = new Filter() {

        // Zero matches notify invalidated instead of changed. In both cases usersList now points
        // at the filtered list, so zero matches leave an empty list showing.
        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            usersList = (ArrayList) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<User> filteredUsers = new ArrayList<User>();
            // Matching is a case-insensitive substring test on the user name, so "an" matches
            // "Dana". A null constraint, as when the search is cleared, matches everyone.
            if (constraint == null) constraint = "";
            // Scans the full source, not the current filtered list, so narrowing and widening a
            // query both start from all users. Kept users stay in source order.
            if (usersListForSearch != null) {
                int length = usersListForSearch.size();
                Log.i("Filtering", "users size" + length);
                for (int i = 0; i < length; i++) {
                    User temp = usersListForSearch.get(i);
                    if (temp.getUser_name().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredUsers.add(temp);
                    }

                }
                // count mirrors the list size and decides whether publishResults notifies changed
                // or invalidated.
                filterResults.values = filteredUsers;
                filterResults.count = filteredUsers.size();
                Log.i("Filtering", "Filter result count size" + filterResults.count);
            }
            return filterResults;
        }
    };

    @Override
    public Filter getFilter() {
        return myFilter;
    }
}
