/*
 * Builds Retrofit proxies for iCardApi that use Gson to convert JSON. The base URL is either read
 * once at class load from the icard.baseUrl system property, with a default fallback, or passed in
 * by the caller.
 */
package com.lorsavex.retrofit;

import com.lorsavex.helpers.Applog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceFactory {
    private static iCardApi instance;
    private static final String BASE_URL = System.getProperty("icard.baseUrl", "https://www.service.example/webservice/");

    public static iCardApi getInstance() {
        // Clearing the field first makes the null check always pass, so every call builds a new
        // Retrofit and proxy; the static field only keeps the most recent one.
        instance = null;
        if (instance == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

            Applog.Debug("App-Url" , BASE_URL);

            instance = retrofit.create(iCardApi.class);
        }

        return instance;
    }

    public static iCardApi getInstanceUsingBaseURL(String baseURL) {
        instance = null;
        if (instance == null) {
            // Retrofit throws IllegalArgumentException here if baseURL does not end in a slash.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL).addConverterFactory(GsonConverterFactory.create()).build();

            instance = retrofit.create(iCardApi.class);
        }

        return instance;
    }

}
