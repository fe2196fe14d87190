/*
 * Stand-in for AdMob's banner view, under the scrambled name the app calls it by (ads need an ad
 * network, absent here).
 */
package u4;

import android.content.Context;

import com.google.android.gms.ads.b_2;

public final class h_2 extends b_2 {

    public h_2(Context context) {
        super(context);
    }
}
