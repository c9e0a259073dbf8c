/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which no registry
 * serves here; part of the remote-config stand-in: the result of an asynchronous operation.
 * Only the members the app calls.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    /** Whether the task completed and did not fail. */
    public abstract boolean isSuccessful();

    /** Calls the listener when the task completes (at once if it already has). */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
