/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps is not a dependency, see BUILD.md
 * "Maps"): where a camera move goes, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
