/*
 * Stand-in for the Places SDK's FetchPhotoResponse (its answers come from a Google server, absent
 * here). A stand-in place has no photo, so none is ever made.
 */
package com.google.android.libraries.places.api.net;

import android.graphics.Bitmap;

public abstract class FetchPhotoResponse {
    public abstract Bitmap getBitmap();
}
