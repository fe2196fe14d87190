/*
 * Stand-in for Play services' OnSuccessListener (the services app is absent here). The app calls
 * its method only by the scrambled name a.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    /** Called with the task's result. */
    void a(T result);
}
