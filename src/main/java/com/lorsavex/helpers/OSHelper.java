package com.lorsavex.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;

public class OSHelper {

    /**
     * Screen height in pixels.
     */
    public static int screenSizeHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
