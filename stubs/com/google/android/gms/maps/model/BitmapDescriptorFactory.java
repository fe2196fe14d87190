/*
 * Stand-in for the Maps SDK's BitmapDescriptorFactory (the SDK needs Play services, absent here):
 * marker images from a bitmap, a drawable resource or a pin colour. The stand-in map draws
 * nothing, so the images keep none of these.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    /** The default pin, red. */
    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(0.0f);
    }

    /** The default pin in the colour of the given hue, 0 to 360. */
    public static BitmapDescriptor defaultMarker(float hue) {
        // Any hue is accepted and dropped; the SDK's factory fails here until the maps are
        // initialised.
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
