/*
 * Renders chat rows for items of any class by reading their fields through reflection. setKeys
 * supplies the names of the fields holding the admin flag, the message and the timestamp. A row
 * whose admin field equals "1" uses the left layout with senderImg; in "groupz" mode without
 * senderImg, it uses a bitmap from myGroupImages matched to the item's id. Any other row uses the
 * right layout with receiverImg. The bitmaps are supplied through setImages, setGroupImages or
 * setreceiverImages before the list is drawn.
 */
package com.lorsavex.fragments.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavex.androidapp.R;
import com.lorsavex.helpers.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class ChatTemplateAdapter extends BaseAdapter {

    /**
     * The keys are static, so a setKeys call on any instance changes them for every instance.
     */
    private static String keyAdmin;
    private static String keyMessage;
    private static String keyDate;
    private LayoutInflater mInflater;
    Bitmap receiverImg, senderImg;
    Map<String, Bitmap> myGroupImages;
    Context context;
    List<Object> data;
    String identifier;

    public ChatTemplateAdapter(Context context, List<Object> data, String identifier) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.data = data;
        this.identifier = identifier;
    }

    public void setImages(Bitmap receiverImg, Bitmap senderImg) {
        this.receiverImg = receiverImg;
        this.senderImg = senderImg;
    }

    /**
     * Leaves senderImg as it is; the group bitmaps are used only while senderImg is null.
     */
    public void setGroupImages(Bitmap receiverImg, Map<String, Bitmap> images) {
        this.receiverImg = receiverImg;
        myGroupImages   = images;
    }

    public void setreceiverImages(Bitmap receiverImg) {
        this.receiverImg = receiverImg;
    }

    public static class ViewHolder {
        public TextView txtDate;
        public ImageView imgUser;
        public AutofitTextView txtMsg;
    }

    public void setKeys(String keyAdmin, String keyMessage, String keyDate) {
        ChatTemplateAdapter.keyAdmin = keyAdmin;
        ChatTemplateAdapter.keyMessage = keyMessage;
        ChatTemplateAdapter.keyDate = keyDate;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built and a fresh view inflated on every call; neither is kept as a tag
        // for recycling.
        ViewHolder holder = new ChatTemplateAdapter.ViewHolder();
        try {
            // Item fields are read by name through reflection, using the keys set in setKeys
            if ("1".equals(data.get(position).getClass().getDeclaredField(keyAdmin).get(data.get(position)))) {
                convertView = mInflater.inflate(R.layout.chat_left_side, null);
                holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
                if (senderImg != null) {
                    holder.imgUser.setImageBitmap(senderImg);
                } else {
                    if (identifier.equalsIgnoreCase("groupz")) {
                        if ((String) (data.get(position).getClass().getDeclaredField("name").get(data.get(position))) != null) {
                            // A linear scan comparing each key case-insensitively with the item's
                            // id, so the key "U12" matches the id "u12". A later match overwrites
                            // an earlier one.
                            for (Map.Entry<String, Bitmap> entry : myGroupImages.entrySet()) {
                                Bitmap value = entry.getValue();
                                String key = entry.getKey();
                                if (key.equalsIgnoreCase((String) (data.get(position).getClass().getDeclaredField("id").get(data.get(position))))) {
                                    holder.imgUser.setImageBitmap(value);
                                }
                            }
                        } else {
                            holder.imgUser.setImageResource(R.drawable.avator);
                        }
                    } else {
                        holder.imgUser.setImageResource(R.drawable.avator);
                    }
                }
            } else {
                convertView = mInflater.inflate(R.layout.chat_right_side, null);
                holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser2);
                if (receiverImg != null) {
                    holder.imgUser.setImageBitmap(receiverImg);
                } else {
                    holder.imgUser.setImageResource(R.drawable.avator);
                }
            }
            holder.txtMsg = (AutofitTextView) convertView.findViewById(R.id.tvMessage);
            holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.txtMsg.setText((String) (data.get(position).getClass().getDeclaredField(keyMessage).get(data.get(position))));
            // The timestamp field holds seconds as text; getDateCurrentTimeZone multiplies it by
            // 1000 to get milliseconds.
            holder.txtDate.setText(getDateCurrentTimeZone(Long.parseLong((String) (data.get(position).getClass().getDeclaredField(keyDate).get(data.get(position))))));

            // In group mode the date line is replaced by "name, time", read from the fixed fields
            // name and createdAt and formatted by Utils.
            if (identifier.equalsIgnoreCase("groupz")) {
                if ((String) (data.get(position).getClass().getDeclaredField("name").get(data.get(position))) != null) {
                    holder.txtDate.setText((String) (data.get(position).getClass().getDeclaredField("name").get(data.get(position)))
                            + ", " + Utils.getDateCurrentTimeZone(Long.parseLong((String) (data.get(position).getClass().getDeclaredField("createdAt").get(data.get(position))))));
                }
            }
        } catch (Exception e) {
            // Any reflection or parsing failure is only logged. The method then returns
            // convertView as it stands at that point, which may be a partly filled new view or the
            // view passed in.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Takes seconds and multiplies by 1000 before formatting, so 1,000 becomes 1,000,000 ms. The
     * pattern gives 12-hour time with an AM/PM marker, then "- ", the day, the month abbreviation
     * and the year, in the device's default time zone.
     */
    public static String getDateCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.getTimeZone();
            Date date = new Date(timestamp * 1000);
            calendar.setTimeInMillis(timestamp * 1000);
            return new SimpleDateFormat("hh:mm aa- dd MMM yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if formatting throws, in which case the caller shows an empty string.
        return "";
    }

}
