package com.torremex.www.shaheen.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.torremex.www.shaheen.data.BasketCallback;

/**
 * The local store: keeps strings by key on the device (the basket, counters, and responses cached
 * under their request URL). Each answer is posted on the given handler and echoes the request
 * code.
 */
public class ApiService {

    private static final String PREFS_NAME = "ShaheenPrefs";

    public ApiService() {
    }

    /**
     * Answers onDataLoaded with the value stored under key, or with null when there is none.
     */
    public void loadData(final String key, final int requestCode, final BasketCallback callback, Context context, Handler handler) {
        try {
            final String value = prefs(context).getString(key, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDataLoaded(key, value, requestCode);
                }
            });
        } catch (final ClassCastException e) {
            // Something other than a string is stored under key.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDataError(key, e.getMessage(), requestCode);
                }
            });
        }
    }

    /**
     * Stores value under key, then answers onDataSaved when a callback is given.
     */
    public void saveData(final String key, String value, final int requestCode, final BasketCallback callback, Context context, Handler handler) {
        prefs(context).edit().putString(key, value).apply();
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDataSaved(key, requestCode);
                }
            });
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
