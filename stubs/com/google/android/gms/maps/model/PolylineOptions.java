/*
 * Stand-in for the Maps SDK's PolylineOptions (the SDK needs Play services, absent here): the
 * points of a line. The stand-in map draws nothing, so the look the app also sets (colour,
 * width) is not kept. Setters the app calls only by their scrambled names keep them: x0 add all,
 * y0 colour, K0 width.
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
    public PolylineOptions x0(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** Sets the colour (ARGB). */
    public PolylineOptions y0(int color) {
        return this;
    }

    /** Sets the width in pixels. */
    public PolylineOptions K0(float width) {
        return this;
    }
}
