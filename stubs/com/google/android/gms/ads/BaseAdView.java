/*
 * Stand-in for AdMob's base banner view (ads need an ad network, absent here): an empty view. No ad
 * is ever filled, and the app gives a banner no listener, so a load shows nothing and tells nobody.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    public BaseAdView(Context context) {
        super(context);
    }

    /** The ad unit is not kept: no ad is ever asked for. */
    public void setAdUnitId(String adUnitId) {
    }

    /** The size is not kept: the view stays empty. */
    public void setAdSize(AdSize adSize) {
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
    }
}
