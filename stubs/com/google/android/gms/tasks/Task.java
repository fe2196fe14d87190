/*
 * Stand-in for Play services' Task (the services app is absent here): the outcome of some work,
 * either a result or an exception. Like the real tasks, it hands the outcome to each listener on
 * the main thread, after the caller has returned, whether the work finished before the listener
 * was added or after.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    /** A task whose work is still running; finish completes it. */
    public Task() {
    }

    /** A finished task: it succeeded with the result, or, when exception is not null, failed with it. */
    public Task(T result, Exception exception) {
        finish(result, exception);
    }

    /** Completes the task with the result, or, when exception is not null, fails it. */
    public synchronized void finish(T result, Exception exception) {
        // A second finish overwrites the outcome, where Play services' TaskCompletionSource throws
        // when a task is completed twice.
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable listener : waiting) {
            post(listener);
        }
        waiting.clear();
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        // The activity is ignored, so the listener still runs after the activity stops, unlike
        // Play services, which drops it then.
        return addOnSuccessListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private synchronized Task<T> whenComplete(Runnable listener) {
        if (complete) {
            post(listener);
        } else {
            waiting.add(listener);
        }
        return this;
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
