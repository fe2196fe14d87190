/*
 * Stand-in for the Maps SDK's CameraPosition (the SDK needs Play services, absent here): where the
 * map looks and how near. The stand-in map draws nothing, so a bearing is not kept.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static Builder builder(CameraPosition position) {
        return new Builder().target(position.target).zoom(position.zoom);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Sets the zoom. */
        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public CameraPosition build() {
            // A null target is accepted here, where the SDK's CameraPosition rejects it.
            return new CameraPosition(target, zoom);
        }
    }
}
