/*
 * Stand-in for the PickImage library's result (not on Maven Central): the image picked.
 */
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

public class PickResult {

    private final Bitmap bitmap;

    public PickResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
