/*
 * Static view helpers: converting dp to pixels with the system display density, and tinting the
 * drawable already set on an ImageView.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DisplayUtils {

    // in dp
    public static int dpToPx(int dp) {
        // Uses the system Resources instead of a Context, so it follows the default display
        // density; the cast truncates, e.g. 3 dp at density 2.75 gives 8.25 and returns 8.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    public static int dpToPxForContext(Context context, int dp) {
        return ContextCompat.getColor(context, dp);
    }

    public static void tintImage(ImageView imageView, int color) {
        // The wrapped drawable carries the tint and is set back on the view, then invalidate()
        // forces a redraw.
        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable());
        DrawableCompat.setTint(drawable, color);
        imageView.setImageDrawable(drawable);
        imageView.invalidate();
    }

}
