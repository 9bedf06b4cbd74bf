/*
 * Stand-in for the Play services task base class (com.google.android.gms.tasks.Task) that
 * TaskImpl.java extends. The served library's Task is abstract in members that TaskImpl doesn't
 * implement; TaskImpl uses nothing of it but the type.
 */
package com.google.android.gms.tasks;

/**
 * None of the library Task's abstract methods are declared here.
 */
public abstract class Task<TResult> {
}
