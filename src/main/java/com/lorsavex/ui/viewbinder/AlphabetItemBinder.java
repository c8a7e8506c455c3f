/*
 * Binds single letters to rows of an index strip, each row a text label with a thin image under
 * it. bindView writes the label, then sizes both views through the two setWidth overloads. The
 * label height comes from the screen height of the activity given to the constructor.
 */
package com.lorsavex.ui.viewbinder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsavex.androidapp.R;
import com.lorsavex.helpers.OSHelper;
import com.lorsavex.ui.viewbinder.abstracts.ViewBinder;
import com.lorsavex.ui.views.AnyTextView;

public class AlphabetItemBinder extends ViewBinder<String> {
    Activity mContext;

    public AlphabetItemBinder(Activity context) {
        super(R.layout.item_alphabet);
        mContext = context;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(String model, int position, int item_count, View view, Activity activity) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Row 0 shows "#" whatever its model string is, so the first entry works as the catch-all
        // slot.
        if (position == 0) {
            holder.txtName.setText("#");
        } else {
            holder.txtName.setText(model);
        }

        setWidth(holder.txtName);
        setWidth(holder.img);

    }

    protected class ViewHolder extends BaseViewHolder {
        AnyTextView txtName;
        ImageView img;

        public ViewHolder(View view) {
            txtName = (AnyTextView) view.findViewById(R.id.txtName);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }

    public void setWidth(AnyTextView item) {
        int screenHeight = OSHelper.screenSizeHeight(mContext);
        // One fifteenth of the screen height: a 1920-pixel-tall screen gives 1920 / 15 = 128
        // pixels per label, and integer division drops any remainder.
        int height = screenHeight / 15;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                120,
                height);

        item.setLayoutParams(lp);
    }

    public void setWidth(ImageView item) {
        // The image gets a fixed 120 by 2 pixel size, matching the label width so it spans the
        // same column.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                120,
                2);

        item.setLayoutParams(lp);
    }
}
