/*
 * Reads report settings from a control file named kctrl.dat in the given data directory, or in the
 * storage config directory when none is given. If no directory can be found, or building the
 * ControlFile throws, ready stays false and every getter returns its built-in default.
 */
package com.milevio.report.client;

import android.content.Context;
import android.text.TextUtils;

import com.base.core.support.Logger;

import java.io.File;

public class Config {

    public final int version = 2;

    private final String defaultUrl = "https://stats.example/c/";
    private final String fileName = "kctrl.dat";

    private ControlFile control;

    boolean ready = false;

    public Config(Context context, String dataDir) {
        try {
            if (TextUtils.isEmpty(dataDir)) {
                String storage = com.milevio.storage.StoragePaths.getConfigDir(context);

                if (TextUtils.isEmpty(storage)) {
                    return;
                } else {
                    control = new ControlFile(storage + File.separatorChar + fileName);
                }
            } else {
                control = new ControlFile(dataDir + File.separatorChar + fileName);
            }

            ready = true;
        } catch (Exception e) {
            ready = false;
            e.printStackTrace();
        }
    }

    public int getProduct() {
        // Returns 0 when not ready; otherwise the control file is asked for product in the common
        // section, with 0 as the default.
        return ready ? control.getInt("common", "product", 0) : 0;
    }

    public int getPriority(String affix) {
        // Priority defaults to 2 and selects which server key getServerUrl reads.
        return ready ? control.getInt(affix, "priority", 2) : 2;
    }

    public String getServerUrl(int priority) {
        // While logging is enabled, a fixed plain-HTTP address is returned and the control file is
        // ignored.
        if (Logger.enabled) {
            return "http://stats.example/c/";
        }

        String defVal = defaultUrl;

        if (ready) {
            // For example, priority 2 reads the key server2 from the common section and falls back
            // to defaultUrl.
            String key = "server" + priority;
            return control.getString("common", key, defVal);
        }

        return defVal;
    }

    public String getServerUrlFor(String affix) {
        int prio = this.getPriority(affix);
        return this.getServerUrl(prio);
    }
}
