/*
 * Drives the camera scanner with synthetic NV21 frames: a URL code is handed to the browser with
 * the result action and a JSON extra, plain text opens a dialog that pauses decoding until it
 * closes, a code outside the scan frame is ignored, and the flash, gallery and back buttons act.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cmbrowser.ext.qrcode.R;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private Activity activity;
    private QRCodeReaderView reader;

    @Before
    public void startScanner() {
        // the overlay sets its frame when it is drawn
        ShadowView.setUseRealDrawTraversals(true);
        // The scanner is launched by the extension action, the one the splash starts it with.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("browser.ext.intent.action.EXT_PACKAGE")).setup();
        activity = controller.get();
        reader = (QRCodeReaderView) activity.findViewById(R.id.qrdecoderview);
    }

    /** A 640x480 NV21 camera frame holding the code of the text, its top left corner at (left, top). */
    static byte[] frame(String text, int left, int top) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // The first 640*480 bytes are the luma plane, set to white; the rest, half as many
            // again, are chroma at the neutral 128.
            nv21[i] = (byte) (i < 640 * 480 ? 255 : 128);
        }
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma bytes are blackened, shifted by (left, top).
                    nv21[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    private void play(byte[] frame) {
        // The reader sizes each frame by the preview size it read when its camera started, not by
        // the camera passed here.
        reader.onPreviewFrame(frame, Camera.open());
    }

    @Test
    public void urlInTheFrameGoesToTheBrowser() throws Exception {
        // At (240, 160) the 160-pixel code sits centred in the 640x480 frame, since (640 - 160) /
        // 2 = 240 and (480 - 160) / 2 = 160.
        play(frame("http://example.com/page", 240, 160));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("browser.ext.intent.result.EXT_PACKAGE", sent.getAction());
        assertEquals("com.ksmobile.cb", sent.getPackage());
        // The URL travels as the url key of a JSON object in extra_ext_params.
        assertEquals("http://example.com/page",
                new JSONObject(sent.getStringExtra("extra_ext_params")).getString("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textShowsInTheDialogAndDecodingResumesWhenItCloses() throws Exception {
        play(frame("just some words", 240, 160));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("just some words", ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString());

        play(frame("other words", 240, 160));
        // A code read while the dialog is open brings up no new dialog.
        assertTrue(dialog == ShadowDialog.getLatestDialog());

        dialog.findViewById(R.id.dialog_doublebtn_left).performClick();
        // Idling the main looper lets the dismissal finish before decoding is tried again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        play(frame("other words", 240, 160));
        assertEquals("other words", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subtitle))
                .getText().toString());
        // Showing text does not finish the scanner.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void codeOutsideTheFrameIsIgnored() throws Exception {
        // A code in the corner lies outside the overlay's scan frame, so it yields neither a
        // dialog nor an intent.
        play(frame("http://example.com/page", 0, 0));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void flashAndGalleryButtons() {
        View flash = activity.findViewById(R.id.qr_flash);
        flash.performClick();
        // Each click toggles the flash button's selected state.
        assertTrue(flash.isSelected());
        flash.performClick();
        assertFalse(flash.isSelected());

        activity.findViewById(R.id.qr_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRPhotoScanActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("ext_qrcode_main action=2 scenario=1"));
        // A successful result from the photo scanner finishes this activity too.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        activity.findViewById(R.id.qr_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
