/*
 * Stand-in for Google Maps' MapsInitializer (play-services-maps is not a dependency, see BUILD.md
 * "Maps"): the stand-in map has no renderer to load, so there is nothing to prepare.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
