/*
 * Stand-in for Facebook Audience Network's AdSize (ads need an ad network, absent here): a banner
 * height in dp.
 */
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
