package com.google.android.gms.c;

import com.google.android.gms.common.internal.x;

final class e<TResult> extends a_2<TResult> {

    private final Object a = new Object();
    private final d<TResult> b = new d<>();
    private boolean c;
    private TResult d;
    private Exception e;

    // Fails when the task has already been completed.
    private final void a() {
        x.a(!this.c, "Task is already complete");
    }

    public final void a(Exception exception) {
        x.a(exception, "Exception must not be null");
        synchronized (this.a) {
            a();
            this.c = true;
            this.e = exception;
        }
        this.b.a(this);
    }

    public final void a(TResult tresult) {
        synchronized (this.a) {
            a();
            this.c = true;
            this.d = tresult;
        }
        this.b.a(this);
    }
}
