/*
 * Stand-in for Play services' LocationServices (the services app is absent here): the entry to the
 * fused location stand-ins, which hand on to the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    /** The fused location provider client. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
