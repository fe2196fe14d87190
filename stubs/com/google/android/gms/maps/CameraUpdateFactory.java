/*
 * Stand-in for the Maps SDK's CameraUpdateFactory (the SDK needs Play services, absent here):
 * plain camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> CameraPosition.builder(map.getCameraPosition()).target(target).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> CameraPosition.builder(map.getCameraPosition()).target(target).zoom(zoom).build());
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map's view, less the
     * padding (pixels) on every side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double east = bounds.northeast.longitude < bounds.southwest.longitude
                    ? bounds.northeast.longitude + 360.0 : bounds.northeast.longitude;
            double width = (east - bounds.southwest.longitude) / 360.0;
            double height = GoogleMap.mercatorY(bounds.southwest.latitude) - GoogleMap.mercatorY(bounds.northeast.latitude);
            // Before layout this falls back to the screen size, whereas the Maps SDK throws an
            // IllegalStateException for this update.
            double fit = Math.min(Math.max(1, map.widthPixels() - 2 * padding) / width,
                    Math.max(1, map.heightPixels() - 2 * padding) / height);
            float zoom = (float) (Math.log(fit / map.tilePixels()) / Math.log(2.0));
            return CameraPosition.builder(map.getCameraPosition()).target(bounds.getCenter()).zoom(zoom).build();
        });
    }

    /** Zooms in one step. */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(map -> CameraPosition.builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom + 1.0f).build());
    }

    /** Zooms out one step. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(map -> CameraPosition.builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom - 1.0f).build());
    }

    /** Zooms to the given level. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> CameraPosition.builder(map.getCameraPosition()).zoom(zoom).build());
    }
}
