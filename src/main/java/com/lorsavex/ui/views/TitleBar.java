package com.lorsavex.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavex.androidapp.R;

/**
 * Screen header: heading text, a left and a right image button (the right one with optional text)
 * and an add button. Left and right buttons stay hidden until shown with an icon.
 */
public class TitleBar extends RelativeLayout {

    public ImageView btnLeft;
    public ImageView btnRight;
    private ImageView btnAdd;
    private TextView txtRight;
    private AnyTextView txtHeading;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        setBackgroundColor(Color.WHITE);
        btnLeft = (ImageView) findViewById(R.id.titlebar_btn_left);
        btnRight = (ImageView) findViewById(R.id.titlebar_btn_right);
        btnAdd = (ImageView) findViewById(R.id.titlebar_btn_add);
        txtRight = (TextView) findViewById(R.id.titlebar_txt_right);
        txtHeading = (AnyTextView) findViewById(R.id.titlebar_txt_heading);
    }

    /**
     * Back to an empty heading with no buttons and no listeners, before the next screen sets it.
     */
    public void reset() {
        txtHeading.setText("");
        setOnLeftClickListener(null);
        setOnRightClickListener(null);
        btnLeft.setVisibility(View.GONE);
        hideRightButton();
        hideAddButton();
    }

    public void showTitleBar() {
        setVisibility(View.VISIBLE);
    }

    public void setHeadingText(String heading) {
        txtHeading.setText(heading);
    }

    public void setHeaderColor(int color) {
        setBackgroundColor(color);
    }

    public void showLeftButton(int drawableId) {
        btnLeft.setImageResource(drawableId);
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void showRightButton(int drawableId) {
        btnRight.setImageResource(drawableId);
        btnRight.setVisibility(View.VISIBLE);
        txtRight.setVisibility(View.GONE);
    }

    /**
     * Right button with an icon and, when text is not empty, a label beside it.
     */
    public void setRightButtonDrawable(int drawableId, String text) {
        showRightButton(drawableId);
        txtRight.setText(text);
        txtRight.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void hideRightButton() {
        btnRight.setVisibility(View.GONE);
        txtRight.setVisibility(View.GONE);
    }

    public void hideAddButton() {
        btnAdd.setVisibility(View.GONE);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        btnRight.setOnClickListener(listener);
        txtRight.setOnClickListener(listener);
    }
}
