/*
 * Stand-in for the image-picker library's result (not on Maven Central): the image picked.
 */
package app.picker.result;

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
