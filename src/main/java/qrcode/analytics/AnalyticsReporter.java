/*
 * Logs a Firebase Analytics event named ext_qrcode_main that carries the caller's action and
 * scenario bytes.
 */
package qrcode.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsReporter {
    public static void reportMainEvent(Context context,byte action,byte scenario) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putByte("action", action);
        bundle.putByte("scenario", scenario);
        firebaseAnalytics.logEvent("ext_qrcode_main", bundle);
    }
}
