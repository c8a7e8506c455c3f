/*
 * Backs a list of users with one checkbox per row. A "corporate" user's row shows the company
 * name, industry and logo; any other user's row shows the person's full name, designation and
 * photo. Each checkbox writes its state into the User's checked flag, and getView reads that flag
 * back, so selection survives row recycling and filtering. The filter searches usersListForSearch
 * and replaces usersList with the matches, which getCount, getItem and getView then read.
 */
package com.lorsavex.fragments.base;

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
import com.lorsavex.helpers.Utils;
import com.lorsavex.ui.views.AnyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupContactListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<User> usersList;
    private List<User> usersChecked;
    private List<User> usersListForSearch;
    /**
     * Sized from the list given to the constructor and indexed by the row position that mListener
     * reads from the checkbox tag.
     */
    private boolean[] mChecked;
    private AlphabetIndexer mIndexer;

    CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mChecked[(Integer) buttonView.getTag()] = isChecked;
        }
    };


    public GroupContactListAdapter(Context mContext, List<User> usersList, List<User> usersChecked) {
        this.mContext = mContext;
        this.usersList = usersList;
        this.usersChecked = usersChecked;

        // Both fields refer to the same list until a filter result is published, so clearAdapter
        // empties the search source as well.
        usersListForSearch = usersList;
        mInflater = LayoutInflater.from(mContext);
        mChecked = new boolean[usersList.size()];

        for (int i = 0; i < mChecked.length; i++)
            mChecked[i] = false;
    }


    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return usersList.get(position);
    }


    /**
     * Clears the current list in place rather than replacing it, so any caller holding the same
     * list reference sees it emptied too.
     */
    public void clearAdapter() {
        usersList.clear();
        notifyDataSetChanged();
    }



    /**
     * Width and height in pixels that Picasso resizes every avatar to, so each image is 130 by
     * 130.
     */
    final int imageSize = 130;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when there is none to recycle; its child views are cached in
        // a ViewHolder kept as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_groupcontact, null);
            holder = new ViewHolder();
            holder.contactItemLayout = convertView.findViewById(R.id.contactItemLayout);
            holder.imgUser = convertView.findViewById(R.id.imgUser);
            holder.txtUserName = convertView.findViewById(R.id.txtUserName);
            holder.checkbox = convertView.findViewById(R.id.checkBox);
            holder.txtDesignation = convertView.findViewById(R.id.txtDesignation);

            // Attached once per inflated view. It reads the position from the checkbox tag when
            // the event fires, so a recycled row updates the user it currently shows.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (Integer) buttonView.getTag();
                    usersList.get(position).setChecked(buttonView.isChecked());
                }
            });
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        User item = usersList.get(position);
        // Rows alternate colours by position: position 4 gets white and position 5 gets
        // field_color.
        if (position % 2 == 0) {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.field_color));
        }

        // A corporate entry shows company data; every other type is shown as a person.
        if (item.getType().contentEquals("corporate")) {
            holder.txtUserName.setText(item.getCompany());
            holder.txtDesignation.setText(item.getIndustry());
            getUserImage(holder.imgUser, item.getCompany_logo());

        } else {
            holder.txtDesignation.setText(item.getDesignation());
            // The middle name is added only when it is non-empty: "Ann", "", "Lee" gives "Ann
            // Lee".
            if (!Utils.isEmptyOrNull(item.getM_name())) {
                holder.txtUserName.setText(item.getF_name() + " " + item.getM_name() + " " + item.getL_name());
            } else {
                holder.txtUserName.setText(item.getF_name() + " " + item.getL_name());
            }
            getUserImage(holder.imgUser, item.getPhoto_url());

        }

        // The tag must be updated before setChecked. setChecked fires the listener when the state
        // changes, and with the old tag a recycled row would copy this user's state onto the user
        // it showed before.
        holder.checkbox.setTag(position);
        holder.checkbox.setChecked(usersList.get(position).isChecked());



        return convertView;
    }

    private void getUserImage(final ImageView imageView, String url) {

        // An empty or null url loads the bundled drawable at the same size, so no network request
        // is made.
        if (!Utils.isEmptyOrNull(url)) {
            Picasso.get()
                    .load(url)
                    .resize(imageSize, imageSize)
                    .error(R.drawable.avator_small_red)
                    .placeholder(R.drawable.avator_small_red)
                    .into(imageView);
        } else {
            Picasso.get()
                    .load(R.drawable.avator_small_red)
                    .resize(imageSize, imageSize)
                    .into(imageView);
        }
    }

    private static class ViewHolder {
        LinearLayout contactItemLayout;
        ImageView imgUser;
        AnyTextView txtUserName, txtDesignation;
        CheckBox checkbox;
    }

    public void setIndexer(AlphabetIndexer indexer) {
        mIndexer = indexer;
    }

    Filter myFilter = new Filter() {
        public void publishResults(CharSequence constraint, FilterResults results) {

            // NOTE: this function is *always* called from the UI thread.
            usersList = (ArrayList<User>) results.values;
            // A filter result with no matches invalidates the data set; any other result only
            // signals a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

        // Runs on the filter's worker thread. Matching is a case-insensitive substring test on
        // user_name, so an empty constraint matches every user, and so does a null one, as when the
        // search is cleared.
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            ArrayList<User> tempList = new ArrayList<User>();
            // constraint is the result entered in the search

            if (constraint == null) constraint = "";
            // When there is no search source, the results stay empty: values null and count 0.
            if (usersListForSearch != null) {
                int length = usersListForSearch.size();
                Log.i("Filtering", "users size" + length);

                for (int i = 0; i < length; i++) {
                    User item = usersListForSearch.get(i);

                    // For example, the constraint "Jo" matches the user names "john" and "MAJOR".
                    if (item.getUser_name().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(item);
                    }
                }

                filterResults.values = tempList;
                filterResults.count = tempList.size();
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
