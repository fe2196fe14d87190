/*
 * Stand-in for AdMob's full-screen content callback (ads need an ad network, absent here). No ad is
 * ever filled, so none is ever shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
