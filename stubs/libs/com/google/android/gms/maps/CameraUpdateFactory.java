/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps is not a dependency, see
 * BUILD.md "Maps"): makes the camera moves that MapActivity asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
