/*
 * Stand-in for AdMob's banner view (ads need an ad network, absent here).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
