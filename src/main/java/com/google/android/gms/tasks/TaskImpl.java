/*
 * Records the single outcome of a task, a result or an exception, then tells the listener queue.
 * Both setters set the complete flag under the lock, so a second completion fails the state check
 * and the first outcome stays.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends Task<TResult> {

    private final Object lock = new Object();
    private final TaskListenerQueue<TResult> listeners = new TaskListenerQueue<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    // Fails when the task has already been completed.
    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    public final void setException(Exception exception) {
        // A null exception is refused before the lock is taken, so the task stays incomplete.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        // Listeners are notified after the lock is released, so their callbacks never run while it
        // is held.
        this.listeners.notifyListeners(this);
    }

    public final void setResult(TResult tresult) {
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.result = tresult;
        }
        this.listeners.notifyListeners(this);
    }
}
