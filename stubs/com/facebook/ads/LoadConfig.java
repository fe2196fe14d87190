/*
 * Stand-in for Facebook Audience Network's load configuration (ads need an ad network, absent
 * here), shared by the banner (AdView) and the interstitial (InterstitialAd): the listener a load
 * tells of its outcome, which is always a no-fill error, on the main thread.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadConfig {

    private final AdListener listener;

    private LoadConfig(AdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener, if any, that no ad filled the load of this ad. */
    void noFill(Ad ad) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE)));
        }
    }

    public static final class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
