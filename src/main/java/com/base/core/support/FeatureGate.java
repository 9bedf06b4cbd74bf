/*
 * Static holder for the installed Enabler; isEnabled answers false until setEnabler has been given
 * a non-null gate.
 */
package com.base.core.support;

import com.base.core.api.Enabler;

public class FeatureGate {
    protected static Enabler enabler;

    public static boolean isEnabled() {
        return null == enabler ? false : enabler.isEnabled();
    }

    public static void setEnabler(Enabler gate) {
        enabler = gate;
    }
}
