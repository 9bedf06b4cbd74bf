package browser.ext.base;

import com.base.core.api.c;

public class ExtBootstrap {

    c client;

    public void start() {
        try {
            client = com.a.a.a_2.a(ExtApplication.getInstance());
        } catch (Throwable e) {
            return;
        }

        client.e();
    }
}
