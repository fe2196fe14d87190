/*
 * Stand-in for Facebook Audience Network's InterstitialAd (ads need an ad network, absent here):
 * no ad is ever filled, so a load tells its listener of a no-fill error, on the main thread, and
 * the ad is never loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    /** The placement is not kept: no ad is ever asked for. */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd(LoadConfig config) {
        config.noFill(this);
    }

    public LoadConfig.Builder buildLoadAdConfig() {
        return new LoadConfig.Builder();
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad; there is none, so nothing is shown. */
    public boolean show() {
        return false;
    }
}
