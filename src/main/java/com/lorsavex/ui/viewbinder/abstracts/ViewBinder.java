package com.lorsavex.ui.viewbinder.abstracts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates one row layout and binds a model of type T into it. The row's holder is kept as its tag.
 */
public abstract class ViewBinder<T> {

    private final int layoutId;

    public ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public View createView(Activity activity, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        view.setTag(createViewHolder(view));
        return view;
    }

    public abstract BaseViewHolder createViewHolder(View view);

    public abstract void bindView(T model, int position, int item_count, View view, Activity activity);

    public static class BaseViewHolder {
    }
}
