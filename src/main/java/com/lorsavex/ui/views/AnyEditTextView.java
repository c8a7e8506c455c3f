package com.lorsavex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.andreabaccega.widget.FormEditText;

/**
 * FormEditText (validated by testValidity) whose font comes from the "typeface" attribute.
 */
public class AnyEditTextView extends FormEditText {

    public AnyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.setTypeface(attrs, this);
    }
}
