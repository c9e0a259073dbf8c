/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which no registry
 * serves here; part of the remote-config stand-in: told when a task completes.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
