/*
 * Stand-in for Facebook Audience Network's banner AdView (ads need an ad network, absent here): an
 * empty view. No ad is ever filled, so a load with a listener tells it of a no-fill error, on the
 * main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    /** The placement and size are not kept: the view stays empty. */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Loads with no listener: nobody hears of the outcome. */
    public void loadAd() {
    }

    public void loadAd(LoadConfig config) {
        config.noFill(this);
    }

    public LoadConfig.Builder buildLoadAdConfig() {
        return new LoadConfig.Builder();
    }
}
