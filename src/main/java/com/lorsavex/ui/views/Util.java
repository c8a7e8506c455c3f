package com.lorsavex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.lorsavex.androidapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * AnyTextView util class
 */
public class Util {
    // font cache
    public static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Applies the typeface named by the AnyTextView attribute to the given view.
     * New typefaces are put into {@link #typefaceCache}.
     * If the font cannot be loaded, the view is left unchanged.
     * @param attrs
     * @param textView
     */
    public static void setTypeface(AttributeSet attrs, TextView textView) {
        final Context context = textView.getContext();
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnyTextView);

        // Get the assets location attribute
        final String assetsLocation = a.getString(R.styleable.AnyTextView_typeface);

        Typeface newTypeface;

        // if cached, use it
        if (typefaceCache.containsKey(assetsLocation)) {
            // The key is the raw attribute value, so one font file named two different ways is
            // loaded and cached twice.
            newTypeface = typefaceCache.get(assetsLocation);
            textView.setTypeface(newTypeface);
            // Recycling returns the TypedArray to the pool. Only the typeface is read from it.
            a.recycle();
            return;
        }

        // else try to load it
        try {
            // The asset path is the fonts-folder string plus the attribute value, e.g. "fonts/"
            // and "bold.ttf" give "fonts/bold.ttf". Any exception leaves the view's typeface
            // unchanged.
            newTypeface = Typeface.createFromAsset(textView.getContext().getAssets(), context.getString(R.string.assets_fonts_folder) + assetsLocation);
        } catch (Exception ex) {
            // failed loading it
            a.recycle();
            return;
        }

        // put the new Typeface into the cache
        typefaceCache.put(assetsLocation, newTypeface);

        // Only successful loads reach the cache, so a name that fails is tried again on every
        // call.
        textView.setTypeface(newTypeface);
        a.recycle();
    }


    /**
     * Same as {@link #setTypeface(AttributeSet, TextView)}, but logs when the font cannot be loaded.
     */
    public static void setTypefaceUpdated(AttributeSet attrs, TextView textView) {
        final Context context = textView.getContext();
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnyTextView);

        // Get the assets location attribute
        final String assetsLocation = a.getString(R.styleable.AnyTextView_typeface);

        Typeface newTypeface;

        // if cached, use it
        if (typefaceCache.containsKey(assetsLocation)) {
            newTypeface = typefaceCache.get(assetsLocation);
            textView.setTypeface(newTypeface);
            a.recycle();
            return;
        }

        // else try to load it
        try {
            newTypeface = Typeface.createFromAsset(textView.getContext().getAssets(), context.getString(R.string.assets_fonts_folder) + assetsLocation);
        } catch (Exception ex) {

            // Logged at verbose level with the app name as tag. The message format receives the
            // attribute value.
            Log.v(context.getString(R.string.app_name), String.format(context.getString(R.string.typeface_not_found), assetsLocation));

            // failed loading it
            a.recycle();
            return;
        }

        // put the new Typeface into the cache
        typefaceCache.put(assetsLocation, newTypeface);

        textView.setTypeface(newTypeface);
        a.recycle();
        return;
    }

}
