/*
 * Stand-in for Google Maps' MapView (play-services-maps is not a dependency, see BUILD.md "Maps"):
 * a plain placeholder in map colours with a "Google" watermark (tagged "GoogleWatermark", in a
 * RelativeLayout, at the bottom left). Once the activity has passed on onCreate and onResume, it
 * hands its GoogleMap to every getMapAsync callback on the main looper.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's MapView, this stub draws no map tiles, only a fixed background colour and
 * the watermark. It also has no onStart, onStop or onSaveInstanceState for the activity to
 * forward.
 */
public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean resumed;

    private final Runnable deliverMap = new Runnable() {
        @Override
        public void run() {
            if (map == null) {
                return;
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));

        RelativeLayout overlay = new RelativeLayout(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView watermark = new TextView(context);
        watermark.setText("Google");
        watermark.setTextColor(Color.rgb(0x5F, 0x63, 0x68));
        watermark.setTag("GoogleWatermark");
        int margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        params.setMargins(margin, margin, margin, margin);
        overlay.addView(watermark, params);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        deliverIfReady();
    }

    public void onResume() {
        resumed = true;
        deliverIfReady();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        mainHandler.removeCallbacks(deliverMap);
        pendingCallbacks.clear();
        if (map != null) {
            map.release();
            map = null;
        }
    }

    public void onLowMemory() {
        // The placeholder holds no tiles or caches to let go of.
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        deliverIfReady();
    }

    private void deliverIfReady() {
        if (map != null && resumed && !pendingCallbacks.isEmpty()) {
            mainHandler.removeCallbacks(deliverMap);
            mainHandler.post(deliverMap);
        }
    }
}
