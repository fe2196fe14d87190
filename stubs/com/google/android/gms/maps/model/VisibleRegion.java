/*
 * Stand-in for the Maps SDK's VisibleRegion (the SDK needs Play services, absent here): the part
 * of the earth a GoogleMap stand-in shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
