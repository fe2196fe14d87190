/*
 * Stand-in for the Maps SDK's BitmapDescriptor (the SDK needs Play services, absent here): the
 * image a marker is drawn with, as BitmapDescriptorFactory made it. The stand-in map draws
 * nothing, so it holds nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
