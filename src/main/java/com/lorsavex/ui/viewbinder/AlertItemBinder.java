/*
 * Binds a plain string to a single-text row from the contact-option layout, and gives that text a
 * fixed height on each bind.
 */
package com.lorsavex.ui.viewbinder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsavex.androidapp.R;
import com.lorsavex.ui.viewbinder.abstracts.ViewBinder;
import com.lorsavex.ui.views.AnyTextView;

public class AlertItemBinder extends ViewBinder<String> {

    public AlertItemBinder() {
        super(R.layout.item_contact_option);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(String model, int position, int item_count, View view, Activity activity) {
        // The holder is read from the view's tag, so the tag must already hold this binder's
        // ViewHolder; any other object fails the cast.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.txtName.setText(model);

        // Width fills the parent and height is a fixed 160, which LayoutParams takes as raw
        // pixels, so the row's physical size changes with screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                160);

        holder.txtName.setLayoutParams(lp);
    }

    protected class ViewHolder extends BaseViewHolder {
        AnyTextView txtName;

        public ViewHolder(View view) {
            txtName = (AnyTextView) view.findViewById(R.id.txtName);
        }
    }
}
