/*
 * Decides at launch whether a required browser package is installed at a new enough version. If it
 * is, the activity starts this app's extension activity; otherwise it shows a delayed dialog
 * recommending the download. onCreate calls checkCmbVersion, which compares parseVersionCode of
 * the support_version resource with the installed versionName and picks the path. The chosen
 * scenario is stored in a field and passed to showRecommendDialog, whose dialog callbacks log
 * analytics events and finish the activity. The shared handler delays the dialog, and onDestroy
 * clears its pending work.
 */
package browser.ext;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import browser.ext.analytics.AnalyticsLogger;
import browser.ext.dialog.DoubleButtonDialog;
import browser.ext.dialog.MessageDialog;
import browser.ext.extras.IntentExtras;
import browser.ext.text.MarketHelper;
import cmbrowser.ext.qrcode.R;

import com.milevio.report.client.ReportManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends AppCompatActivity {

    private MessageDialog messageDialog;
    private DoubleButtonDialog doubleButtonDialog;
    /**
     * Bound to the thread that creates the activity, so the delayed dialog runs on the UI thread;
     * onDestroy removes all its pending callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Set by checkCmbVersion before the dialog is shown; onBackKeyPressed reads this field while
     * the other callbacks read the method parameter, and both hold the same value.
     */
    private int scenario = IntentExtras.scenarioNormal;

    /**
     * this method will parse version like 1.2.3.4(x.x.x.x),1.2.3(x.x.x),5(int)
     * to a comparable long number.
     *
     * @param src_version source version
     * @return the parsed version, or 0 when it cannot be parsed
     */
    public static long parseVersionCode(String src_version) {
        // Stays 0 when no pattern matches or when a parse below throws, for example on null input
        // or digits too long for an int.
        long version = 0;

        try {
            Pattern pattern2 = Pattern.compile("(\\d*)\\.(\\d*)\\.(\\d*)\\.(\\d*)");
            Pattern pattern3 = Pattern.compile("(\\d*)\\.(\\d*)\\.(\\d*)");
            Matcher matchVersion1 = pattern2.matcher(src_version);
            Matcher matchVersion2 = pattern3.matcher(src_version);
            if (matchVersion1.find()) {
                // x.x.x.x, version = 1234
                version = Long.parseLong(matchVersion1.group(1) + matchVersion1.group(2) + matchVersion1.group(3) + matchVersion1.group(4), 10);
                if (Build.VERSION.SDK_INT <= 8) {
                    version -= 1000;
                }
            } else if (matchVersion2.find()) {
                // x.x.x
                version = Integer.parseInt(matchVersion2.group(1) + "0" + matchVersion2.group(2) + matchVersion2.group(3) + "1000", 10);
            } else if (TextUtils.isDigitsOnly(src_version)) {
                // int
                version = Integer.parseInt(src_version, 10);
                // Same adjustment as the four-part case, so "5000" becomes 4000 on API level 8 or
                // lower.
                if (Build.VERSION.SDK_INT <= 8) {
                    version -= 1000;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return version;
    }

    private void showRecommendDialog(final int scenario) {
        // The layout is set at once; the dialog itself appears 400 ms later.
        setContentView(R.layout.activity_splash_recommend);

        // delay 0.4s
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismiss() on this wrapper also fires the dismiss listener set below, which calls
                // finish() as well.
                doubleButtonDialog = new DoubleButtonDialog(SplashActivity.this, new DoubleButtonDialog.DoubleButtonListener() {

                    @Override
                    public void onLeftButtonClick() {
                        // open cmb download.
                        openCmbDownload();
                        if (doubleButtonDialog.isShowing()) {
                            doubleButtonDialog.dismiss();
                        }

                        // Any scenario other than normal is logged as alternate.
                        AnalyticsLogger.logEvent(SplashActivity.this, (byte) IntentExtras.actionConfirm, (byte) (scenario == IntentExtras.scenarioNormal ? IntentExtras.scenarioNormal : IntentExtras.scenarioAlternate), getPackageName());

                        finish();
                    }

                    @Override
                    public void onRightButtonClick() {
                        if (doubleButtonDialog.isShowing()) {
                            doubleButtonDialog.dismiss();
                        }

                        AnalyticsLogger.logEvent(SplashActivity.this, (byte) IntentExtras.actionCancel, (byte) (scenario == IntentExtras.scenarioNormal ? IntentExtras.scenarioNormal : IntentExtras.scenarioAlternate), getPackageName());
                        finish();
                    }

                    @Override
                    public void onBackKeyPressed() {
                        // Only logs here: the key listener returns false, so the Dialog handles
                        // back itself, and its dismissal runs the dismiss listener that finishes.
                        AnalyticsLogger.logEvent(SplashActivity.this, (byte) IntentExtras.actionCancel, (byte) (SplashActivity.this.scenario == IntentExtras.scenarioNormal ? IntentExtras.scenarioNormal : IntentExtras.scenarioAlternate), getPackageName());
                    }
                });
                // Catches dismissal by any path, including back, so closing the dialog always ends
                // the activity.
                doubleButtonDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                doubleButtonDialog.show();

                // log that the recommend dialog was shown
                AnalyticsLogger.logEvent(SplashActivity.this, (byte) IntentExtras.actionShow, (byte) (scenario == IntentExtras.scenarioNormal ? IntentExtras.scenarioNormal : IntentExtras.scenarioAlternate), getPackageName());
            }
        }, 400);
    }

    private void showErrorDialog(String msg) {
        setContentView(R.layout.activity_splash_recommend);

        messageDialog = new MessageDialog(this, new MessageDialog.MessageDialogListener() {

            @Override
            public void onButtonClick() {
                // dismiss() also triggers the dismiss listener below, so finish() is reached from
                // both places.
                messageDialog.dismiss();
                finish();
            }
        });
        messageDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        messageDialog.setButtonText("ok");
        messageDialog.setTitleAndSubtitle("錯誤喔～～", msg);
        messageDialog.show();
    }

    private void checkCmbVersion() {
        try {
            // check cmb is installed.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.ksmobile.cb", 0);
            if (null != packageInfo) {
                // check cmb version.
                String str = getResources().getString(R.string.support_version);
                long cmbSupportVersion = parseVersionCode(str);
                if (cmbSupportVersion > 0 && cmbSupportVersion <= parseVersionCode(packageInfo.versionName)) {
                    launchExtPackage();
                } else {
                    // Installed but too old, or the required version could not be parsed.
                    scenario = IntentExtras.scenarioAlternate;
                    showRecommendDialog(scenario);
                }
            } else {
                scenario = IntentExtras.scenarioNormal;
                showRecommendDialog(scenario);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Package not installed, so the normal scenario is used.
            scenario = IntentExtras.scenarioNormal;
            showRecommendDialog(scenario);
        }
    }

    public void openCmbDownload() {
        // Opens the market page for the browser package, passing the ext_channel string.
        MarketHelper.openMarket(this, "com.ksmobile.cb", getString(R.string.ext_channel));
    }

    public void launchExtPackage() {
        try {
            // Implicit action, limited by setPackage to activities in this app.
            Intent intent = new Intent("browser.ext.intent.action.EXT_PACKAGE");
            intent.setPackage(getPackageName());
            // startActivity throws when no activity matches; the catch then shows the error dialog
            // instead of finishing.
            startActivity(intent);
            finish();
        } catch (Exception e) {
            showErrorDialog("沒有找到 ext_package 的 intent喔！！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The report below still runs even if checkCmbVersion has already called finish().
        checkCmbVersion();

        ReportManager.getInstance().report("cmbrowser_url", "action=0&url=url&createtime=0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 400 ms runnable so no dialog is built for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
