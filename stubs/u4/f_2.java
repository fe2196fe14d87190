/*
 * Stand-in for AdMob's ad size, under the scrambled name the app calls it by (ads need an ad
 * network, absent here).
 */
package u4;

import android.content.Context;

public final class f_2 {

    private final int widthDp;

    private f_2(int widthDp) {
        this.widthDp = widthDp;
    }

    /** The adaptive banner size for the width in dp. */
    public static f_2 a(Context context, int widthDp) {
        return new f_2(widthDp);
    }
}
