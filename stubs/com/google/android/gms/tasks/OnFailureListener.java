/*
 * Stand-in for Play services' OnFailureListener (the services app is absent here).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
