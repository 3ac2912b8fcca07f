/*
 * Adds one item to the basket JSON held in the app's settings store: the stored text is loaded,
 * parsed, extended and written back, and the result or error goes to the caller's BasketCallback.
 * The whole update runs inside the load callback, so the save starts only after the load has
 * answered. The same main-looper Handler is passed to both the load and the save. removeAt is a
 * separate helper that rebuilds a JSONArray without one index.
 */
package com.torremex.www.shaheen.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torremex.www.shaheen.data.BasketCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basket is kept in the local store under "Basket" as {"BasketItems":[...]}.
 */
public class BasketUtils {

    private static final String BASKET_KEY = "Basket";

    /**
     * Appends item to the stored basket (starting one when none is stored), counts it in
     * "BasketNumber", and answers callback.onDataSaved("Basket", requestCode) once it is written.
     */
    public static void addToBasket(final JSONObject item, final BasketCallback callback, final Activity activity, final int requestCode) {
        final Handler handler = new Handler(Looper.getMainLooper());
        AppState.settings.loadData(BASKET_KEY, requestCode, new BasketCallback() {
            @Override
            public void onDataLoaded(String key, String value, int code) {
                // A null value and an unparsable value both leave basket null here, so a corrupt
                // stored basket is replaced by a fresh one rather than reported.
                JSONObject basket = null;
                if (value != null) {
                    try {
                        basket = new JSONObject(value);
                    } catch (JSONException e) {
                        basket = null;
                    }
                }
                try {
                    if (basket == null) {
                        basket = new JSONObject();
                    }
                    // optJSONArray gives null when the key is missing or holds something other
                    // than an array; either way a new list is started and the item becomes its
                    // only entry.
                    JSONArray items = basket.optJSONArray("BasketItems");
                    if (items == null) {
                        items = new JSONArray();
                    }
                    items.put(item);
                    basket.put("BasketItems", items);
                } catch (JSONException e) {
                    // The error carries the caller's requestCode, which matches the code it passed
                    // to addToBasket.
                    callback.onDataError(key, e.getMessage(), requestCode);
                    return;
                }
                // The counter goes up by one for each added item, e.g. a stored 3 becomes 4, read
                // and written through preferences before the save is requested.
                AppUtils.putIntPreference("BasketNumber", AppUtils.getIntPreference("BasketNumber", activity) + 1, activity);
                AppState.settings.saveData(BASKET_KEY, basket.toString(), requestCode, callback, activity, handler);
            }

            @Override
            public void onDataError(String key, String message, int code) {
                callback.onDataError(key, message, code);
            }

            @Override
            public void onDataSaved(String key, int code) {
            }

            @Override
            public void onDataEmpty(String key, int code) {
            }
        }, activity, handler);
    }

    /**
     * A copy of array without the entry at index.
     */
    public static JSONArray removeAt(JSONArray array, int index) {
        // Example: [a,b,c] with index 1 gives [a,c]; an index outside 0..length-1 gives a full
        // copy; the input array is not modified.
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
