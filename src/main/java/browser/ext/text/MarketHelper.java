package browser.ext.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store.
 */
public class MarketHelper {

    /**
     * Opens the app store's page of a package.
     *
     * @param context     context
     * @param packageName package to show
     * @param channel     referrer of the install
     */
    public static void openMarket(Context context, String packageName, String channel) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName + "&referrer=" + Uri.encode(channel)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
