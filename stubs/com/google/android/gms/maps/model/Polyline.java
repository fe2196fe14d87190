/*
 * Stand-in for the Maps SDK's Polyline (the SDK needs Play services, absent here): a line on a
 * GoogleMap stand-in, holding a copy of its options' points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> layer;
    private final List<LatLng> points;

    /** A line made from the options and shown in the layer, the map's list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> layer) {
        this.layer = layer;
        this.points = new ArrayList<>(options.points);
        layer.add(this);
    }

    /** Takes the line off its map. */
    public void remove() {
        layer.remove(this);
    }
}
