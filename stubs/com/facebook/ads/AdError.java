/*
 * Stand-in for Facebook Audience Network's AdError (ads need an ad network, absent here).
 */
package com.facebook.ads;

public final class AdError {

    /** The code of a request that no ad filled. */
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Only the code; Audience Network's AdError also gives getErrorMessage.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
