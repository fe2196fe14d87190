/*
 * Stand-in for Play services' fused location API (the services app is absent here): it hands the
 * request on to the platform LocationManager, so fixes come from the platform.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    /** Sends the listener a fix at the request's interval, on the looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Needs no connected client and asks one platform provider, where Play services requires a
        // connection and fuses sources.
        manager.requestLocationUpdates(request.provider(), request.interval, 0.0f, listener::onLocationChanged, looper);
    }

    /** The same, on the calling thread's looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, Looper.myLooper());
    }
}
