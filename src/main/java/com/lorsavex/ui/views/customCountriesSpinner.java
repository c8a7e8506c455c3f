/*
 * Adapts a list of Countries.Result entries for a spinner, inflating R.layout.spinner for each row
 * and writing one line of text into its countryCode view. The dropdown list and the closed spinner
 * take separate paths, getDropDownView to getCustomView and getView to getClosedView, so the same
 * entry can show different text in each place.
 */
package com.lorsavex.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsavex.androidapp.R;
import com.lorsavex.entities.Countries;

import java.util.List;

public class customCountriesSpinner extends ArrayAdapter<Countries.Result> {

    /**
     * Same reference as the list passed to the superclass; getCustomView and getClosedView read
     * rows from it by position.
     */
    List<Countries.Result> countries;
    public customCountriesSpinner(Context context, int resource, List<Countries.Result> objects) {
        super(context, resource, objects);
        countries = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use toString(), while the closed spinner uses toSpinnerText() through getView.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getClosedView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflating the layout for the custom Spinner
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is never reused.
        View layout = inflater.inflate(R.layout.spinner, parent, false);
        TextView tvName = (TextView) layout.findViewById(R.id.countryCode);
        tvName.setText(countries.get(position).toString());

        return layout;
    }

    public View getClosedView(int position, View convertView, ViewGroup parent) {
        // Inflating the layout for the custom Spinner
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.spinner, parent, false);
        TextView tvName = (TextView) layout.findViewById(R.id.countryCode);
        tvName.setText(countries.get(position).toSpinnerText());

        return layout;
    }
}
