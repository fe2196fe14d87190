/*
 * Stand-in for Play services' OnSuccessListener (the services app is absent here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    /** Called with the task's result. */
    void onSuccess(T result);
}
