/*
 * Stand-in for AdMob's ad error (ads need an ad network, absent here).
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    /** The error code. */
    public int getCode() {
        return code;
    }
}
