/*
 * Stand-in for the Play services task base class (com.google.android.gms.c.a_2, a Task) that
 * e.java extends. Play services are not served here; e.java uses nothing of it but the type.
 */
package com.google.android.gms.c;

public abstract class a_2<TResult> {
}
