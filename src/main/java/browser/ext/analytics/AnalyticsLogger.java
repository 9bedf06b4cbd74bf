/*
 * Sends one Firebase Analytics event named ext_main, whose bundle carries the action and scenario
 * codes as bytes plus a package name. SplashActivity calls it for show, confirm and cancel.
 */
package browser.ext.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    /**
     * Logs an "ext_main" event with the given action, scenario and package name.
     */
    public static void logEvent(final Context context, byte action, byte scenario, String packageName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        bundle.putByte("scenario", scenario);
        bundle.putString("pkg_name", packageName);
        firebaseAnalytics.logEvent("ext_main", bundle);
    }
}
