package com.base.core;

import android.app.Application;

import com.base.core.api.Enabler;
import com.base.core.api.LogSink;
import com.base.core.api.Module;
import com.base.core.api.Store;
import com.base.core.support.FeatureGate;
import com.base.core.util.Singleton;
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
        return holder.get().getApplication();
    }

    protected synchronized Application getApplication() {
        return application;
    }

    protected synchronized void setApplication(Application app) {
        this.application = app;
    }

    @Override
    public Enabler getGate() {
        return gate;
    }

    @Override
    public void start() {
        ReportManager.prepare();
        if (true == FeatureGate.isEnabled()) {
            ReportContext.init(application);

            ReportManager reporter = ReportManager.getInstance();
            reporter.setProductId(14L);
            reporter.start();
        }
    }
}
