/*
 * Stand-in for the Maps SDK's Projection (the SDK needs Play services, absent here): what the
 * map's view shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /**
     * The visible region: the view less the map's padding, centred on the camera target, turned
     * back from Web Mercator pixels at the camera's zoom.
     */
    public VisibleRegion getVisibleRegion() {
        double world = map.tilePixels() * Math.pow(2.0, map.getCameraPosition().zoom);
        double halfWidth = (map.widthPixels() - map.padding[0] - map.padding[2]) / 2.0 / world;
        double halfHeight = (map.heightPixels() - map.padding[1] - map.padding[3]) / 2.0 / world;
        LatLng target = map.getCameraPosition().target;
        double y = GoogleMap.mercatorY(target.latitude);
        // A view wider than the world shows every longitude.
        double west = halfWidth < 0.5 ? target.longitude - halfWidth * 360.0 : -180.0;
        double east = halfWidth < 0.5 ? target.longitude + halfWidth * 360.0 : Math.nextDown(180.0);
        // Only the bounds are built here; the SDK's VisibleRegion also carries the four corner
        // points.
        return new VisibleRegion(new LatLngBounds(new LatLng(GoogleMap.latitudeOf(y + halfHeight), west),
                new LatLng(GoogleMap.latitudeOf(y - halfHeight), east)));
    }
}
