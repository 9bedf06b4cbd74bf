/*
 * Stand-in for the Play services queue of task completion listeners (com.google.android.gms.c.d)
 * that e.java notifies when its task completes. Nothing in this app adds a listener, so a task's
 * completion has nobody to reach.
 */
package com.google.android.gms.c;

final class d<TResult> {

    // Notifies the listeners of a completed task.
    public final void a(a_2<TResult> task) {
    }
}
