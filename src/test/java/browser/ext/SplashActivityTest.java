/*
 * Drives the launch screen under Robolectric through its branches: with a new enough browser
 * installed it starts the scanner by intent action and finishes; with none or an older one it
 * shows a delayed dialog recommending a download or update and logs analytics events; and when the
 * scanner can't be started it shows an error dialog. It also pins the version parser and the
 * dialog buttons' styling per language.
 */
package browser.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import browser.ext.base.ExtApplication;
import browser.ext.text.AllCapsTransformation;
import browser.ext.widget.TypefacedTextView;
import cmbrowser.ext.qrcode.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static void installBrowser(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ksmobile.cb";
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * No dialog may exist before the main looper advances 400 ms, so the recommendation is posted
     * to the looper, not shown at once, and appears within that time.
     */
    private static Dialog recommendDialogAfterDelay() {
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the message of the newest entry logged under the analytics tag, or null when there
     * is none.
     */
    private static String lastEvent() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            last = item.msg;
        }
        return last;
    }

    @Test
    public void launchHandsOffToTheScanner() {
        installBrowser("5.22.01.0000");
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExtApplication);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("browser.ext.intent.action.EXT_PACKAGE", next.getAction());
        // Resolving the intent proves the action maps to the scanner activity.
        assertEquals("qrcode.MainActivity",
                splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingBrowserRecommendsItsDownload() {
        // No browser is installed in this test.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = recommendDialogAfterDelay();
        assertTrue(dialog.isShowing());
        // The shown event is action 1; scenario 1 marks the missing browser and scenario 2, below,
        // the outdated one.
        assertTrue(lastEvent().contains("action=1") && lastEvent().contains("scenario=1"));
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_doublebtn_alert_content)).getText()
                .toString().contains("5.22.01.0000"));

        // The left button opens the store page, logs action 2 and finishes the splash.
        dialog.findViewById(R.id.dialog_doublebtn_left).performClick();

        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.ksmobile.cb&referrer=ext_qrcode", market.getDataString());
        assertEquals("ext_main action=2 scenario=1 pkg_name=cmbrowser.ext.qrcode", lastEvent());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderBrowserRecommendsAnUpdateThatCanBeCancelled() {
        // This version is just below the one the launch test installs, so the two tests put the
        // required version between them.
        installBrowser("5.21.99.9999");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = recommendDialogAfterDelay();
        assertTrue(lastEvent().contains("action=1") && lastEvent().contains("scenario=2"));

        // The right button cancels: the dialog closes, action 3 is logged, nothing is started, and
        // the splash still finishes.
        dialog.findViewById(R.id.dialog_doublebtn_right).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(lastEvent().contains("action=3") && lastEvent().contains("scenario=2"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void scannerThatCannotOpenShowsTheErrorDialog() {
        installBrowser("5.22.01.0000");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(RuntimeEnvironment.getApplication(), "qrcode.MainActivity"));
        // With activity checking on, starting an intent that no activity resolves throws, which is
        // what makes the hand-off fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The error dialog is shown during setup, with no delay, and keeps the splash alive until
        // its left button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());

        dialog.findViewById(R.id.dialog_doublebtn_left).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void parseVersionCodeReadsItsThreeForms() {
        // Four-part, three-part and single-number versions each parse, and a name that isn't
        // numeric gives 0.
        assertEquals(522010000L, SplashActivity.parseVersionCode("5.22.01.0000"));
        assertEquals(10231000L, SplashActivity.parseVersionCode("1.2.3"));
        assertEquals(5L, SplashActivity.parseVersionCode("5"));
        assertEquals(0L, SplashActivity.parseVersionCode("beta"));
    }

    private static TypefacedTextView inflatedButton() {
        // Inflates the dialog layout without a parent to read the left button's styling under the
        // configured locale.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_message, null);
        return (TypefacedTextView) view.findViewById(R.id.dialog_doublebtn_left);
    }

    @Test
    @Config(qualifiers = "en")
    public void buttonsAreAllCapsAndBoldUnderEnglish() {
        TypefacedTextView button = inflatedButton();
        assertTrue(button.getTransformationMethod() instanceof AllCapsTransformation);
        // The button must also be bold, not only upper-cased.
        assertEquals(Typeface.BOLD, button.getTypeface().getStyle());
    }

    @Test
    @Config(qualifiers = "zh")
    public void buttonsKeepTheirCaseUnderOtherLanguages() {
        // Under Chinese the button has no all-caps transformation.
        assertFalse(inflatedButton().getTransformationMethod() instanceof AllCapsTransformation);
    }
}
