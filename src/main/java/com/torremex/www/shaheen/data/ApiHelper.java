package com.torremex.www.shaheen.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The two values every call of the local store takes: the context that opens the preferences and
 * the handler of the main thread that the answers are posted on.
 */
public class ApiHelper {

    public Context context;
    public Handler handler;

    public ApiHelper(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
