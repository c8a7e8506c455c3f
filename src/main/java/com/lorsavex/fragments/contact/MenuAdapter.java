/*
 * Builds a side menu list of plain entries and section headers, each kind drawn with its own
 * layout. addItem and addSectionHeaderItem append titles to mData, and a header's index is also
 * recorded in sectionHeader, so getItemViewType can tell the two kinds apart. getView picks the
 * layout by type. For three known titles, it appends a badge count read from shared static state
 * in MyFirebaseMessagingService, SignInActivity or DataHolder.
 */
package com.lorsavex.fragments.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsavex.activities.SignInActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.fcm.MyFirebaseMessagingService;
import com.lorsavex.helpers.DataHolder;

import java.util.ArrayList;
import java.util.TreeSet;

public class MenuAdapter extends BaseAdapter {
    /**
     * Titles in display order. Positions in sectionHeader index into this list.
     */
    public ArrayList<String> mData = new ArrayList<String>();

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;
    /**
     * Positions of header entries in mData, looked up by getItemViewType for every row.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private LayoutInflater mInflater;

    Context context;

    public MenuAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        // The new entry is last, so its index is size minus one: adding a header after three items
        // records position 3.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 0 or 1, within the range getViewTypeCount allows. The ListView then only hands
        // back a recycled view of the same kind, so the holder's textView matches the layout.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.right_custom_menu_row, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.title);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(
                            R.layout.navigation_drawer_custom_menu_row_header, null);
                    holder.textView = (TextView) convertView
                            .findViewById(R.id.section_header);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Menu entries with a badge count show the count next to the title
        if (mData.get(position).equalsIgnoreCase("Contact Requests")) {
            // The live count from the messaging service comes first, the count stored on
            // SignInActivity is the fallback, and with neither the plain title shows. With a count
            // of 5, the row reads the friend_requests string followed by " (5)". Title matching
            // ignores case.
            if (MyFirebaseMessagingService.Contact_Request != null) {
                holder.textView.setText(context.getResources().getString(R.string.friend_requests) + " (" + MyFirebaseMessagingService.Contact_Request + ")");
            } else {
                if (SignInActivity.BadgeCRNo != null) {
                    holder.textView.setText(context.getResources().getString(R.string.friend_requests) + " (" + SignInActivity.BadgeCRNo + ")");
                } else {
                    holder.textView.setText(mData.get(position));
                }
            }
        } else if (mData.get(position).equalsIgnoreCase("Contact List")) {
            // Same fallback order as contact requests, but the label shown is "Recent Contacts",
            // for example "Recent Contacts (2)".
            if (MyFirebaseMessagingService.Contact_List != null) {
                holder.textView.setText("Recent Contacts (" + MyFirebaseMessagingService.Contact_List + ")");
            } else {
                if (SignInActivity.BadgeCLNo != null) {
                    holder.textView.setText("Recent Contacts" + " (" + SignInActivity.BadgeCLNo + ")");
                } else {
                    holder.textView.setText(mData.get(position));
                }
            }
        } else if (mData.get(position).equalsIgnoreCase("Chats")) {
            if (DataHolder.getInstance().chno != null) {
                // An empty, single-space or "0" count hides the badge. Any other value, such as
                // "3", gives "Chats (3)".
                if (DataHolder.getInstance().chno.equalsIgnoreCase("") ||
                        DataHolder.getInstance().chno.equalsIgnoreCase(" ") ||
                        DataHolder.getInstance().chno.equalsIgnoreCase("0")) {
                    holder.textView.setText(mData.get(position));
                } else {
                    holder.textView.setText("Chats" + " (" + DataHolder.getInstance().chno + ")");
                }
            } else {
                holder.textView.setText(mData.get(position));
            }
        } else {
            // Every other title, headers included, shows as stored.
            holder.textView.setText(mData.get(position));
        }
        return convertView;
    }

    /**
     * Holds the row's title view, stored as the row tag for reuse.
     */
    public static class ViewHolder {
        public TextView textView;
    }
}
