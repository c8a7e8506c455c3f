/*
 * Renders chat messages in one of two modes, chosen by identifier: "chat" or "groupz". In both
 * modes a message whose admin field equals "1" uses the left-side layout with that message's
 * image; any other message uses the right-side layout with the current user's photo. Every call
 * inflates a fresh view and ignores convertView, so a recycled row never keeps the wrong side's
 * layout. For any other identifier, getView returns convertView as it was given.
 */
package com.lorsavex.fragments.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.ChatUser;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.Utils;
import com.lorsavex.interfaces.ImageDelegate;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChatAdapter extends ArrayAdapter<ChatUser> {

    Context context;
    /**
     * The same list handed to ArrayAdapter, so getView reads messages straight from it by
     * position.
     */
    List<ChatUser> data;
    String identifier;
    ImageDelegate delegate;

    public ChatAdapter(Context context, int resource, List<ChatUser> data, String identifier, ImageDelegate delegate) {
        super(context, resource, data);
        this.context = context;
        this.data = data;
        this.identifier = identifier;
        this.delegate = delegate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (identifier.equalsIgnoreCase("chat")) {
            if ("1".equals(data.get(position).getAdmin())) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_left_side, parent, false);
                ImageView imgUser = convertView.findViewById(R.id.imgUser);
                // Loads an image only if the url is non-null, non-empty and does not end with
                // "image/". For example, a url ending in "/image/" leaves the layout's default
                // image.
                if (data.get(position).getImgUrl() != null && !data.get(position).getImgUrl().equalsIgnoreCase("")
                        && !data.get(position).getImgUrl().endsWith("image/")) {
                    // The bitmap from Utils.getImage is tried first; if it is null, Picasso loads
                    // the url with the avator placeholder.
                    Bitmap bitmap = Utils.getImage(data.get(position).getImgUrl(), "userImage", delegate);
                    if (bitmap != null) {
                        imgUser.setImageBitmap(bitmap);
                    } else {
                        Picasso.get().load(data.get(position).getImgUrl()).placeholder(R.drawable.avator).into(imgUser);
                    }
                }
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_right_side, parent, false);
                ImageView imgUser = convertView.findViewById(R.id.imgUser2);
                // Chat mode sets the current user's photo only from Utils.getImage and has no
                // Picasso fallback.
                imgUser.setImageBitmap(Utils.getImage(DataHolder.getInstance().getUser().getPhoto_url(), "userImage", delegate));
            }
            AutofitTextView txtMsg = convertView.findViewById(R.id.tvMessage);
            TextView txtDate = convertView.findViewById(R.id.tvDate);
            txtMsg.setText(data.get(position).getMessage());
            // createdAt is parsed as a long number, so non-numeric text throws
            // NumberFormatException.
            txtDate.setText(Utils.getDateCurrentTimeZone(Long.parseLong(data.get(position).getCreatedAt())));
        } else if (identifier.equalsIgnoreCase("groupz")) {
            if ("1".equals(data.get(position).getAdmin())) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_left_side, parent, false);
                ImageView imgUser = convertView.findViewById(R.id.imgUser);
                // Group mode also rejects a url made of a single space.
                if (data.get(position).getImgUrl() != null && !data.get(position).getImgUrl().equalsIgnoreCase("")
                        && !data.get(position).getImgUrl().equalsIgnoreCase(" ") && !data.get(position).getImgUrl().endsWith("image/")) {
                    Picasso.get().load(data.get(position).getImgUrl()).placeholder(R.drawable.avator).into(imgUser);
                }
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_right_side, parent, false);
                ImageView imgUser = convertView.findViewById(R.id.imgUser2);
                // Uses the current user's photo when its url is non-empty. Otherwise it falls back
                // to the image url on Dataholder's model, if that url is non-null and not blank.
                if (!DataHolder.getInstance().getUser().getPhoto_url().equalsIgnoreCase("")) {
                    Picasso.get().load(DataHolder.getInstance().getUser().getPhoto_url()).placeholder(R.drawable.avator).into(imgUser);
                } else if (Dataholder.getInstance().model.getImageUrl() != null && !Dataholder.getInstance().model.getImageUrl().equalsIgnoreCase("") &&
                        !Dataholder.getInstance().model.getImageUrl().equalsIgnoreCase(" ")) {
                    Picasso.get().load(Dataholder.getInstance().model.getImageUrl()).placeholder(R.drawable.avator).into(imgUser);
                }
            }
            AutofitTextView txtMsg = convertView.findViewById(R.id.tvMessage);
            TextView txtDate = convertView.findViewById(R.id.tvDate);
            // Makes links in group messages clickable; chat mode does not set this.
            txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
            txtMsg.setText(data.get(position).getMessage());
            // The date line becomes "name, time" only when the sender name is non-null; otherwise
            // the layout's own text stays.
            if (data.get(position).getName() != null) {
                txtDate.setText(data.get(position).getName() + ", "
                        + Utils.getDateCurrentTimeZone(Long.parseLong(data.get(position).getCreatedAt())));
            }
        }
        return convertView;
    }
}
