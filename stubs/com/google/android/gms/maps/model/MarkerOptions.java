/*
 * Stand-in for the Maps SDK's MarkerOptions (the SDK needs Play services, absent here): what a
 * marker is to look like. Setters the app calls only by their scrambled names keep them: P0 title,
 * O0 snippet, v0 anchor, w0 draggable, x0 flat, N0 rotation.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
    float anchorU = 0.5f, anchorV = 1.0f;
    boolean draggable;
    boolean flat;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Sets the title. */
    public MarkerOptions P0(String title) {
        this.title = title;
        return this;
    }

    /** Sets the snippet. */
    public MarkerOptions O0(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Sets the anchor, as fractions of the image's width and height. */
    public MarkerOptions v0(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** Sets whether the marker can be dragged. */
    public MarkerOptions w0(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Sets whether the marker lies flat on the map. */
    public MarkerOptions x0(boolean flat) {
        this.flat = flat;
        return this;
    }

    /** Sets the rotation in degrees clockwise. */
    public MarkerOptions N0(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
