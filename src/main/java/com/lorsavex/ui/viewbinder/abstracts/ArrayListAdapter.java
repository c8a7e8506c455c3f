/*
 * Feeds a list to an AdapterView and leaves each row's work to a ViewBinder. getView asks the
 * binder for a new row only when no recycled one is offered, then always rebinds that row to the
 * item at its position. setArrayList, addAll and clearList each call notifyDataSetChanged so the
 * list redraws.
 */
package com.lorsavex.ui.viewbinder.abstracts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over an ArrayList whose rows are made and filled by a ViewBinder.
 */
public class ArrayListAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final ViewBinder<T> viewBinder;
    private ArrayList<T> arrayList = new ArrayList<T>();

    public ArrayListAdapter(Activity activity, ViewBinder<T> viewBinder) {
        this.activity = activity;
        this.viewBinder = viewBinder;
    }

    /**
     * The given list itself becomes the adapter's list, so positions index it directly.
     */
    public void setArrayList(ArrayList<T> list) {
        arrayList = list;
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        arrayList.addAll(items);
        notifyDataSetChanged();
    }

    public void clearList() {
        arrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items are added or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = viewBinder.createView(activity, parent);
        }
        // Binding runs on recycled rows too, so bindView must set every field it shows, or values
        // from the row's previous item stay visible.
        viewBinder.bindView(getItem(position), position, getCount(), convertView, activity);
        return convertView;
    }
}
