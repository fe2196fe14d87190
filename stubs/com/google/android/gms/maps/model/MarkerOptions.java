/*
 * Stand-in for the Maps SDK's MarkerOptions (the SDK needs Play services, absent here): where a
 * marker goes and its title. The stand-in map draws nothing, so the look the app also sets (icon,
 * snippet, anchor, draggable, flat, rotation) is not kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        // A null position is kept here, where the SDK's position(null) throws
        // IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** Sets the title. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Sets the snippet. */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    /** Sets the anchor, as fractions of the image's width and height. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    /** Sets whether the marker can be dragged. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** Sets whether the marker lies flat on the map. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    /** Sets the rotation in degrees clockwise. */
    public MarkerOptions rotation(float rotation) {
        return this;
    }
}
