/*
 * Stand-in for Google Maps' UiSettings (play-services-maps is not a dependency, see BUILD.md
 * "Maps"): the map's on-screen controls that MapActivity switches; the plain stand-in map keeps
 * the choices and draws no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
