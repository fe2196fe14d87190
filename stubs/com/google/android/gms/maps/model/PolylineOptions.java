/*
 * Stand-in for the Maps SDK's PolylineOptions (the SDK needs Play services, absent here): the
 * points of a line. The stand-in map draws nothing, so the look the app also sets (colour, width)
 * is not kept.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    /** Adds all the points. */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** Sets the colour (ARGB). */
    public PolylineOptions color(int color) {
        return this;
    }

    /** Sets the width in pixels. */
    public PolylineOptions width(float width) {
        return this;
    }
}
