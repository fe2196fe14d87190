/*
 * Stand-in for Facebook Audience Network's InterstitialAdListener (ads need an ad network, absent
 * here).
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
