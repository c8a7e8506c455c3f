package com.lorsavex.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lorsavex.entities.Countries;
import com.lorsavex.entities.User;
import com.lorsavex.interfaces.ImageDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

    // downloaded images by URL, and the URLs being downloaded
    private static final Map<String, Bitmap> imageCache = new HashMap<>();
    private static final Set<String> loadingImages = new HashSet<>();

    public static boolean isEmptyOrNull(String string) {
        return string == null || string.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for a full http(s) address, e.g. "https://example.com/a"; "example.com" alone is not.
     */
    public static boolean isValidatedURL(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean validFBURL(String url) {
        return isValidatedURL(url) && url.toLowerCase().contains("facebook.com");
    }

    public static boolean validTwitterURL(String url) {
        return isValidatedURL(url) && url.toLowerCase().contains("twitter.com");
    }

    public static String base64Encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Seconds since the epoch, shown in the device's time zone.
     */
    public static String getDateCurrentTimeZone(long timestamp) {
        return new SimpleDateFormat("hh:mm aa- dd MMM yyyy").format(new Date(timestamp * 1000));
    }

    /**
     * True when the chat open on screen (DataHolder.cid) is the one with this id.
     */
    public static boolean isOnMessageScreen(String id) {
        return id != null && id.equalsIgnoreCase(DataHolder.getInstance().cid);
    }

    /**
     * Keeps the user whose details were fetched for a pushed chat.
     */
    public static void saveChatPerson(Context context, User user) {
        DataHolder.getInstance().pushUser = user;
    }

    /**
     * Country id to calling code, in the server's order.
     */
    public static Map<String, String> getCountryCodes() {
        Map<String, String> codes = new LinkedHashMap<>();
        for (Countries.Result country : DataHolder.getInstance().countries.getResult()) {
            codes.put(country.getId(), country.getCallingCode());
        }
        return codes;
    }

    /**
     * Country id to country name, in the server's order.
     */
    public static Map<String, String> getCountryNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (Countries.Result country : DataHolder.getInstance().countries.getResult()) {
            names.put(country.getId(), country.getName());
        }
        return names;
    }

    /**
     * Position of the country with this name (ignoring case), or 0 when none has it.
     */
    public static int getCountryCodeSelection(List<Countries.Result> countries, String name) {
        for (int i = 0; i < countries.size(); i++) {
            if (name.equalsIgnoreCase(countries.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Returns the cached picture for url, or null while it is not loaded. A missing picture is
     * downloaded on a background thread; once it is cached, delegate.ImageDelegate(identifier)
     * is called on that thread so the caller can ask again.
     */
    public static Bitmap getImage(final String url, final String identifier, final ImageDelegate delegate) {
        if (isEmptyOrNull(url)) {
            return null;
        }
        synchronized (imageCache) {
            if (imageCache.containsKey(url)) {
                return imageCache.get(url);
            }
            if (!loadingImages.add(url)) {
                return null;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synchronized (imageCache) {
                    loadingImages.remove(url);
                    if (bitmap != null) {
                        imageCache.put(url, bitmap);
                    }
                }
                if (bitmap != null && delegate != null) {
                    delegate.ImageDelegate(identifier);
                }
            }
        }).start();
        return null;
    }

    public static void openToEmail(String[] addresses, Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        try {
            fragment.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(fragment.getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showGPSDisabledAlertToUser(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
