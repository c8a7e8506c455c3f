/*
 * Backs a plain contact list without checkboxes. A "corporate" user's row shows the company name,
 * industry and logo; any other user's row shows the person's full name, company and photo. All
 * text passes through WordUtils.capitalize. Avatars load through Picasso with a square-crop
 * transformation fitted to the view. The filter matches user_name against usersListForSearch and
 * swaps usersList for the result, which getCount, getItem and getView then read.
 */
package com.lorsavex.fragments.contact;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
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

public class ContactListAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    private List<User> usersList;
    private List<User> usersListForSearch;
    private AlphabetIndexer mIndexer;
    private Context mContext;

    public ContactListAdapter(Context mContext, List<User> usersList) {
        this.mContext = mContext;
        this.usersList = usersList;
        // Both fields point at the same list until a filter result is published.
        usersListForSearch = usersList;
        mInflater = LayoutInflater.from(mContext);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new view is inflated only when there is none to recycle; its child views are
            // cached in a ViewHolder stored as the view's tag.
            convertView = mInflater.inflate(R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.contactItemLayout = convertView.findViewById(R.id.contactItemLayout);
            holder.imgUser = convertView.findViewById(R.id.imgUser);
            holder.txtUserName = convertView.findViewById(R.id.txtUserName);
            holder.txtDesignation = convertView.findViewById(R.id.txtDesignation);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        User item = usersList.get(position);
        // Even positions get white and odd positions get field_color, so position 7 is tinted.
        if (position % 2 == 0) {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.contactItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.field_color));
        }

        if (item.getType().contentEquals("corporate")) {
            // capitalize uppercases the first letter of each whitespace-separated word: "acme
            // widgets" becomes "Acme Widgets".
            holder.txtUserName.setText(WordUtils.capitalize(item.getCompany()));
            holder.txtDesignation.setText(WordUtils.capitalize(item.getIndustry()));
            getImage(holder.imgUser, item.getCompany_logo());
        } else {
            // The middle name is included only when non-empty: "ann", "", "lee" gives "Ann Lee".
            if (!Utils.isEmptyOrNull(item.getM_name())) {
                holder.txtUserName.setText(WordUtils.capitalize(item.getF_name()) + " " + WordUtils.capitalize(item.getM_name()) + " " + WordUtils.capitalize(item.getL_name()));
            } else {
                holder.txtUserName.setText(WordUtils.capitalize(item.getF_name()) + " " + WordUtils.capitalize(item.getL_name()));
            }
            holder.txtDesignation.setText(WordUtils.capitalize(item.getCompany()));
            // Resets the image left over from a recycled row before the load below starts.
            holder.imgUser.setImageResource(R.drawable.avator_small_red);
            getImage(holder.imgUser, item.getPhoto_url());

        }

        return convertView;
    }

    private void getImage(final ImageView imageView, String url) {
        // A url that fails isValidatedURL loads the bundled drawable through the same transform,
        // so every avatar gets the same crop and fit.
        if (Utils.isValidatedURL(url)) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.avator_small_red)
                    .error(R.drawable.avator_small_red)
                    .transform(TransformationHelper.getTransformation(TransformationType.CropSquare, mContext, 0))
                    .fit()
                    .into(imageView);
        } else {
            Picasso.get()
                    .load(R.drawable.avator_small_red)
                    .placeholder(R.drawable.avator_small_red)
                    .error(R.drawable.avator_small_red)
                    .transform(TransformationHelper.getTransformation(TransformationType.CropSquare, mContext, 0))
                    .fit()
                    .into(imageView);
        }
    }

    private static class ViewHolder {
        LinearLayout contactItemLayout;
        ImageView imgUser;
        AnyTextView txtUserName, txtDesignation;
    }

    public void setIndexer(AlphabetIndexer indexer) {
        mIndexer = indexer;
    }

    Filter myFilter = new Filter() {
        public void publishResults(CharSequence constraint, FilterResults results) {

            // NOTE: this function is *always* called from the UI thread.
            usersList = (ArrayList<User>) results.values;
            // An empty match list invalidates the data set; any other result only signals a
            // change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            ArrayList<User> tempList = new ArrayList<User>();
            // constraint is the result entered in the search

            if (constraint != null && usersListForSearch != null) {
                int length = usersListForSearch.size();
                Log.i("Filtering", "users size" + length);

                for (int i = 0; i < length; i++) {
                    User item = usersListForSearch.get(i);
                    // Case-insensitive substring test: the constraint "an" matches "Dan" and
                    // "ANNA".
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
