/*
 * Stand-in for the Play services precondition checks (com.google.android.gms.common.internal.x)
 * that e.java calls.
 */
package com.google.android.gms.common.internal;

public final class x {

    // Checks a state: throws IllegalStateException with the message when it is false.
    public static void a(boolean state, Object message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    // Checks a reference: throws NullPointerException with the message when it is null.
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
