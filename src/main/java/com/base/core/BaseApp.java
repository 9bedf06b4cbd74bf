/*
 * Holds the single application module that wires up persistent settings and the usage gate, then
 * starts the report manager. init must run first. It stores the Application, builds a Store over
 * the default shared preferences and hands it to Prefs, and then builds the gate, whose first
 * value is read through Prefs. start then prepares the report manager, and initialises and starts
 * it only when the gate is open.
 */
package com.base.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.base.core.api.Enabler;
import com.base.core.api.LogSink;
import com.base.core.api.Module;
import com.base.core.api.Store;
import com.base.core.support.FeatureGate;
import com.base.core.support.Prefs;
import com.base.core.util.Singleton;
import com.milevio.report.client.Report;
import com.milevio.report.client.ReportContext;
import com.milevio.report.client.ReportManager;

public class BaseApp implements Module {
    private static Singleton<BaseApp> holder = new Singleton<BaseApp>() {
        @Override
        protected BaseApp create() {
            return new BaseApp();
        }
    };

    public static Module get() {
        return holder.get();
    }

    /**
     * Sets up the shared instance with the given application; get alone returns the instance with
     * no application, store or gate.
     */
    public static Module init(Application application) {
        BaseApp protocol = holder.get();
        if (null != protocol) {
            protocol.setApplication(application);
        }

        return protocol;
    }

    protected Application application = null;
    protected LogSink logSink = null;
    protected Enabler gate = null;
    protected Store store = null;

    public static Application application() {
        // Returns null until init has been called.
        return holder.get().getApplication();
    }

    protected synchronized Application getApplication() {
        return application;
    }

    protected synchronized void setApplication(Application app) {
        this.application = app;

        // the store keeps its values in the app's preferences
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        this.store = new Store() {
            @Override
            public String getString(String key, String defaultValue) {
                return preferences.getString(key, defaultValue);
            }

            @Override
            public void putLong(String key, long value) {
                // apply writes asynchronously, so this returns before the value reaches disk.
                preferences.edit().putLong(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                return preferences.getBoolean(key, defaultValue);
            }

            @Override
            public long getLong(String key, long defaultValue) {
                return preferences.getLong(key, defaultValue);
            }
        };
        // The store must reach Prefs before the gate is built below; otherwise the gate's first
        // read would find no store and get the default of true.
        Prefs.get().setStore(store);

        // the gate answers the user's usage setting
        this.gate = new Enabler() {
            // Captured once when the gate is built; it changes only when sync is called.
            private boolean enabled = Report.isPostUsageEnabled();

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public void sync() {
                enabled = Report.isPostUsageEnabled();
            }
        };
        FeatureGate.setEnabler(gate);
    }

    @Override
    public Enabler getGate() {
        return gate;
    }

    @Override
    public void start() {
        ReportManager.prepare();
        // Without init the gate is null, FeatureGate reports false, and only prepare runs.
        if (true == FeatureGate.isEnabled()) {
            ReportContext.init(application);

            ReportManager reporter = ReportManager.getInstance();
            reporter.setProductId(14L);
            reporter.start();
        }
    }
}
