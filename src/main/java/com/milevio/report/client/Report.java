/*
 * Static helpers for usage reporting that read and write flags through Prefs. They answer whether
 * usage posting is allowed, whether a report was sent recently, and whether the channel report may
 * go out.
 */
package com.milevio.report.client;

import android.content.Context;
import android.text.TextUtils;

import com.base.core.BaseApp;
import com.base.core.support.Prefs;

import java.util.Date;

public class Report {
    public static Context context() {
        return BaseApp.application();
    }

    public static Prefs prefs() {
        return Prefs.get();
    }

    public static boolean isPostUsageEnabled() {
        // Defaults to true when the setting was never stored or no store is set.
        return prefs().getBoolean("is_post_usage", true);
    }

    public static boolean isReportedToday() {
        long reportTime = prefs().getLong("ac_report_time", 0);

        long now = System.currentTimeMillis();

        Date nowDate = new Date(now);
        Date reportDate = new Date(reportTime);

        // These Date getters use the default time zone, so the comparison is by local calendar
        // day.
        if (nowDate.getDate() == reportDate.getDate()
                && nowDate.getMonth() == reportDate.getMonth()
                && nowDate.getYear() == reportDate.getYear()) {
            // Counts as reported only within six hours on the same day: after a report at 09:00,
            // this gives true at 14:00 and false at 16:00.
            return (now - reportTime) < 6 * 60 * 60 * 1000;
        }

        return false;
    }

    public static boolean shouldReportChannel() {
        // Once the new user has been reported, this always returns true.
        if (!prefs().getBoolean("new_user_reported", false)) {
            String channelName = prefs().getString("gp_channel", "UNKNOWN");
            long lastTime = prefs().getLong("gpchannel_report_dtime", 0);
            long now = System.currentTimeMillis();

            // Holds back only while the channel is still UNKNOWN and at most 45 seconds have
            // passed since the last attempt: at 30 seconds it returns false, at 50 seconds true.
            if ("UNKNOWN".equals(channelName) && now - lastTime <= 45 * 1000) {
                return false;
            }

            return true;
        }

        return true;
    }

    public static String getPackageNameOrDefault() {
        String name = null;
        Context context = context();

        if (null != context) {
            Context applicationContext = context.getApplicationContext();

            if (null != applicationContext) {
                name = applicationContext.getPackageName();
            }
        }

        // Falls back to a fixed name when there is no application context or its package name is
        // empty.
        return TextUtils.isEmpty(name) ? "cms.lock" : name;
    }

    public static void markReported() {
        prefs().putLong("ac_report_time", System.currentTimeMillis());
    }
}
