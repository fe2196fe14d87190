/*
 * Stand-in for AdMob's ad size (ads need an ad network, absent here).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private AdSize() {
    }

    /** The adaptive banner size for the width in dp (the empty banner does not keep it). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Keeps no dimensions, unlike AdMob's size.
        return new AdSize();
    }
}
