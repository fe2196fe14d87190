/*
 * Turns a Bitmap into text and back, so a picture can travel inside a string field.
 */
package app.map.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as text: a Bitmap as Base64 of its PNG bytes, and back.
 */
public class BitmapCodec {

    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored and decode gives back the same
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decode(String text) {
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes do not form an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
