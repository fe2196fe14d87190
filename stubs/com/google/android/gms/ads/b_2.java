/*
 * Stand-in for AdMob's base banner view, under the scrambled name the app calls it by (ads need an
 * ad network, absent here): an empty view. No ad is ever filled, and the app gives a banner no
 * listener, so a load (b) shows nothing and tells nobody.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import u4.e_2;
import u4.f_2;

public class b_2 extends FrameLayout {

    public b_2(Context context) {
        super(context);
    }

    /** The ad unit is not kept: no ad is ever asked for. */
    public void setAdUnitId(String adUnitId) {
    }

    /** The size is not kept: the view stays empty. */
    public void setAdSize(f_2 adSize) {
    }

    /** Loads an ad. */
    public void b(e_2 request) {
    }
}
