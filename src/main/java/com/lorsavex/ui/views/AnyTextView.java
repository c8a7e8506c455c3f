package com.lorsavex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose font comes from the "typeface" attribute (see Util.setTypeface).
 */
public class AnyTextView extends TextView {

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.setTypeface(attrs, this);
    }
}
