/*
 * Tests the photo scanner end to end: it asks for an image with ACTION_PICK, reads the picked one
 * through the content resolver, and then either sends a URL to the browser and finishes with
 * RESULT_OK, shows the text in a dialog, or shows a failure dialog; a cancelled pick just
 * finishes.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import cmbrowser.ext.qrcode.R;

import com.google.common.base.Supplier;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QRPhotoScanActivityTest {

    /** A 300x300 PNG holding the code of the text, or a blank one for null. */
    private static byte[] picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The white background makes a null text a picture with no code at all.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // Encoding at 300 by 300 lets each matrix cell map to one bitmap pixel.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoder sees exactly these black and white pixels; the quality
        // of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Starts the scanner, picks the picture under the id and waits until its code has been read. */
    private static Activity pick(String text, String id) throws Exception {
        Activity activity = Robolectric.buildActivity(QRPhotoScanActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals("image/*", request.getType());

        final byte[] png = picture(text);
        // The picked image is a media store URI ending in the id, for example 7.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // Each open of the URI gets a fresh stream over the same PNG bytes, so the image can be
        // read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(png);
            }
        });
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Polls for up to 250 rounds of 20 ms, idling the main looper each time so posted work
        // runs, until the activity finishes or a dialog appears.
        for (int i = 0; i < 250 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void pictureOfAUrlGoesToTheBrowser() throws Exception {
        Activity activity = pick("https://example.com/qr", "7");

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("browser.ext.intent.result.EXT_PACKAGE", sent.getAction());
        assertEquals("https://example.com/qr", new JSONObject(sent.getStringExtra("extra_ext_params")).getString("url"));
        // The result code is set to OK before the activity finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureOfTextShowsItAndItsButtonCloses() throws Exception {
        Activity activity = pick("hello photo", "7");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("hello photo", ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString());

        // Unlike the camera scanner, where the same button resumes decoding, here it finishes the
        // activity.
        dialog.findViewById(R.id.dialog_doublebtn_left).performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("ext_qrcode_main action=3 scenario=3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureWithoutACodeShowsTheFailure() throws Exception {
        Activity activity = pick(null, "7");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ext_qrcode_db_title_failed),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("ext_qrcode_main action=1 scenario=2"));

        // Dismissing the failure dialog directly, without a button, still finishes the activity
        // once the looper runs.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureWithoutAMediaIdShowsTheFailure() throws Exception {
        // An id of image:7 in place of a bare number also ends in the failure dialog.
        Activity activity = pick(null, "image:7");
        assertEquals(activity.getString(R.string.ext_qrcode_db_title_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void noPictureCloses() {
        Activity activity = Robolectric.buildActivity(QRPhotoScanActivity.class).setup().get();
        // A cancelled pick with no data finishes the activity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
