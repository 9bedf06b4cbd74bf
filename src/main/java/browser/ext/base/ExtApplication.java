package browser.ext.base;

import android.app.Application;

public class ExtApplication extends Application {

    /**
     * Set by the constructor, so getInstance() returns null until Android creates the Application.
     */
    static ExtApplication instance;

    /**
     * ExtApplication construct.
     */
    public ExtApplication() {
        ExtApplication.instance = this;
    }

    /**
     * use ExtApplication.getInstance() to get current ExtApplication.
     *
     * @return current ExtApplication
     */
    public static ExtApplication getInstance() {
        return instance;
    }

    private ExtBootstrap bootstrap;

    @Override
    public void onCreate() {
        super.onCreate();
        initBootstrap();
    }

    /**
     * initBootstrap will be invoked at onCreate method, it creates and starts
     * the ExtBootstrap once.
     */
    private void initBootstrap() {
        // The null check ensures the bootstrap is started at most once per instance.
        if (bootstrap == null) {
            bootstrap = new ExtBootstrap();
            bootstrap.start();
        }
    }
}
