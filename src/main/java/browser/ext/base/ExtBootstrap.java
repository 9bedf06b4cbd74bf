/*
 * Initialises a module through BaseApp with the application instance and starts it; if init
 * throws, start returns without starting anything.
 */
package browser.ext.base;

import com.base.core.BaseApp;
import com.base.core.api.Module;

public class ExtBootstrap {

    Module client;

    public void start() {
        try {
            client = BaseApp.init(ExtApplication.getInstance());
        } catch (Throwable e) {
            return;
        }

        client.start();
    }
}
