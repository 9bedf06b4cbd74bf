/*
 * Static log front end that forwards to a sink and drops messages while no sink is set.
 */
package com.base.core.support;

import com.base.core.api.LogSink;

public class Logger {
    public static boolean enabled = false;
    /**
     * Copied from enabled once at class load, so later changes to enabled leave verbose unchanged.
     */
    public static boolean verbose = enabled;

    protected static LogSink sink = null;

    public static void log(String tag, String message) {
        if (null != sink) {
            sink.write(tag, message);
        }
    }
}
