/*
 * Stand-in for Facebook Audience Network's InterstitialAd (ads need an ad network, absent here):
 * no ad is ever filled, so a load tells its listener of a no-fill error, on the main thread, and
 * the ad is never loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(LoadConfig config) {
        if (config.listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> config.listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE)));
        }
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad; there is none, so nothing is shown. */
    public boolean show() {
        return false;
    }

    public static final class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
