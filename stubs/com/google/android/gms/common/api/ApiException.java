/*
 * Stand-in for Play services' ApiException (the services app is absent here): a failure carrying
 * its Status.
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
    public int getStatusCode() {
        return status.getStatusCode();
    }
}
