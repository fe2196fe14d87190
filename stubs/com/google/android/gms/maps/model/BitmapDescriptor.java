/*
 * Stand-in for the Maps SDK's BitmapDescriptor (the SDK needs Play services, absent here): the
 * image a marker is drawn with, as BitmapDescriptorFactory made it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
