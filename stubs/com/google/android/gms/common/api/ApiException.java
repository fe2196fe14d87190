/*
 * Stand-in for Play services' ApiException (the services app is absent here): a failure carrying
 * its Status. The app reads the status code only by the scrambled name b.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /** The status code. */
    public int b() {
        return status.getStatusCode();
    }
}
