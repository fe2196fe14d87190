/*
 * Stand-in for the Maps SDK's CameraPosition (the SDK needs Play services, absent here): where the
 * map looks, how near and which way up. The builder's zoom setter keeps the name the app calls it
 * by (e).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static Builder builder(CameraPosition position) {
        return new Builder().target(position.target).e(position.zoom).bearing(position.bearing);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Sets the zoom. */
        public Builder e(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
