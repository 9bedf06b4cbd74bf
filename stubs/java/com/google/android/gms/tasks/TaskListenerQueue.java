/*
 * Stand-in for the Play services queue of task completion listeners that TaskImpl.java notifies
 * when its task completes. Nothing in this app adds a listener, so a task's completion has
 * nobody to reach.
 */
package com.google.android.gms.tasks;

/**
 * notifyListeners here does nothing; the library's calls each listener.
 */
final class TaskListenerQueue<TResult> {

    // Notifies the listeners of a completed task.
    public final void notifyListeners(Task<TResult> task) {
    }
}
