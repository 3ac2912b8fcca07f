/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps is not a dependency, see BUILD.md
 * "Maps"): keeps the camera position. animateCamera moves it on the main looper, as an animation
 * that ends at once, and then tells the camera-idle listener; moves asked for before that settle
 * together and report once.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private CameraUpdate pendingUpdate;
    private OnCameraIdleListener onCameraIdleListener;
    private boolean myLocationEnabled;

    private final Runnable settleCamera = new Runnable() {
        @Override
        public void run() {
            CameraUpdate update = pendingUpdate;
            pendingUpdate = null;
            if (update == null) {
                return;
            }
            cameraPosition = CameraPosition.fromLatLngZoom(update.target, update.zoom);
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap() {
    }

    public void animateCamera(CameraUpdate update) {
        if (pendingUpdate == null) {
            mainHandler.post(settleCamera);
        }
        pendingUpdate = update;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Called when the MapView is destroyed: a move still under way is dropped. */
    void release() {
        mainHandler.removeCallbacks(settleCamera);
        pendingUpdate = null;
        onCameraIdleListener = null;
    }
}
