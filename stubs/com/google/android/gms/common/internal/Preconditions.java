/*
 * Stand-in for Play services' Preconditions (the services library is absent here): argument
 * checks.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {

    private Preconditions() {
    }

    /** The reference, which must not be null; otherwise a NullPointerException with the message. */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
