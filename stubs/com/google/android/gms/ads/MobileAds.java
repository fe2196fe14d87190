/*
 * Stand-in for AdMob's start-up (ads need an ad network, absent here): there is nothing to start, so
 * initialisation completes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** Initialises the ads and tells the listener it has completed. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Runs the listener inside this call; AdMob calls it later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
