/*
 * Stand-in for Facebook Audience Network's AdSize (ads need an ad network, absent here): the
 * banner heights the app names. The banner stand-in stays empty, so a size holds nothing.
 */
package com.facebook.ads;

public final class AdSize {

    /** 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    /** 90 dp high. */
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
