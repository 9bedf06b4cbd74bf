/*
 * Hands a scanned URL to the browser by starting an activity with a fixed action and target
 * package. Fixed extras describe this extension, and the URL travels inside a JSON params string.
 * An empty or null URL sends nothing.
 */
package qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import browser.ext.extras.IntentExtras;

import org.json.JSONObject;

public class ResultSender {
    public static void sendResultToBrowser(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction("browser.ext.intent.result.EXT_PACKAGE");
            intent.putExtra(IntentExtras.extraTarget, IntentExtras.actionShow);
            intent.putExtra(IntentExtras.extraLaunchType, IntentExtras.scenarioNormal);
            intent.putExtra(IntentExtras.extraInfoId, "QRCode");
            intent.putExtra(IntentExtras.extraInfoVer, "1.0.0.0000");
            intent.putExtra(IntentExtras.extraInfoMinCmbVer, "5.22.01.0000");
            intent.putExtra(IntentExtras.extraInfoPkg, "cmbrowser.ext.qrcode");
            intent.putExtra(IntentExtras.extraInfoDesc, "");
            JSONObject params = new JSONObject();
            try {
                // The parsed URI is written back as a string under the single key url.
                params.put("url", uri.toString());
            } catch (Exception e) {
            }
            intent.putExtra(IntentExtras.extraParams, params.toString());
            intent.setPackage("com.ksmobile.cb");
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start it. If nothing
            // handles this action in that package, startActivity throws ActivityNotFoundException
            // to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
