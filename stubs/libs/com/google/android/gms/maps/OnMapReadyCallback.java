/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not a dependency, see
 * BUILD.md "Maps"): receives the GoogleMap of MapView.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
