package com.torremex.www.shaheen.data;

/**
 * Answers of the local store (service.ApiService). Every answer arrives on the main thread and
 * carries the key and the request code of its request.
 */
public interface BasketCallback {

    /**
     * The stored value of key, or null when nothing is stored under it.
     */
    void onDataLoaded(String key, String value, int requestCode);

    void onDataError(String key, String message, int requestCode);

    /**
     * Called once a value has been written under key.
     */
    void onDataSaved(String key, int requestCode);

    void onDataEmpty(String key, int requestCode);
}
