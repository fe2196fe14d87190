/*
 * Stand-in for AdMob's load error (ads need an ad network, absent here).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code) {
        super(code);
    }
}
