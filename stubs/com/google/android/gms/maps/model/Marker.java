/*
 * Stand-in for the Maps SDK's Marker (the SDK needs Play services, absent here): a marker on a
 * GoogleMap stand-in, which can be changed and removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> layer;
    private LatLng position;
    private final String title;

    /** A marker made from the options and shown in the layer, the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> layer) {
        this.layer = layer;
        this.position = options.position;
        this.title = options.title;
        layer.add(this);
    }

    /** The position. */
    public LatLng getPosition() {
        return position;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }

    /** Takes the marker off its map. */
    public void remove() {
        layer.remove(this);
    }

    /** Sets the icon; the stand-in map draws nothing, so it is not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }

    /** Sets the position. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** A plain map draws no info window, so there is nothing to open. */
    public void showInfoWindow() {
    }
}
