/*
 * Makes round avatar images: transform crops the centred square of the source and paints it
 * through a circular shader onto a fresh transparent bitmap.
 */
package app.map.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Avatar pictures: the largest centred square of a bitmap, cut to a circle.
 */
public class BitmapUtils {

    /**
     * The result is square, with the side of source's shorter edge; outside the circle it is
     * transparent. source is left as it is.
     */
    public static Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Half of the excess on each side centres the crop. A 400 by 300 source gives size 300, x
        // 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The circle lies inside the square shader, so CLAMP never comes into play; anti-aliasing
        // smooths the circle's edge.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }
}
