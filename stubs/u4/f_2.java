/*
 * Stand-in for AdMob's ad size, under the scrambled name the app calls it by (ads need an ad
 * network, absent here).
 */
package u4;

import android.content.Context;

public final class f_2 {

    private f_2() {
    }

    /** The adaptive banner size for the width in dp (the empty banner does not keep it). */
    public static f_2 a(Context context, int widthDp) {
        return new f_2();
    }
}
