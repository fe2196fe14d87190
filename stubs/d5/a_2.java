/*
 * Stand-in for AdMob's interstitial ad, under the scrambled names the app calls it by (ads need an
 * ad network, absent here): no ad is ever filled, so every load reports a no-fill error to the
 * callback, on the main thread, and no interstitial exists to show (d) or to take a callback (b).
 */
package d5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import u4.e_2;
import u4.j_2;
import u4.k_2;

public abstract class a_2 {

    /** The error code of a request that no ad filled. */
    private static final int ERROR_CODE_NO_FILL = 3;

    /** Loads an interstitial for the ad unit. */
    public static void a(Context context, String adUnitId, e_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new k_2(ERROR_CODE_NO_FILL)));
    }

    /** Sets the full-screen content callback. */
    public abstract void b(j_2 callback);

    /** Shows the ad over the activity. */
    public abstract void d(Activity activity);
}
