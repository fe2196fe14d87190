/*
 * Stand-in for Facebook Audience Network's AudienceNetworkAds (ads need an ad network, absent
 * here): there is nothing to start.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
