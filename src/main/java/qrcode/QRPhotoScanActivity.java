/*
 * Lets the user pick a gallery image and decodes a QR code from it off the main thread. onCreate
 * launches the picker with request 231. The returned URI is checked, loaded downsampled to about
 * 512 pixels on its long side, previewed, and passed to DecodeTask. The task converts the pixels
 * to NV21 and runs the ZXing QR reader in the background. Back on the main thread, it either
 * forwards a web URL to the browser with RESULT_OK or shows a result dialog. Every dialog ends the
 * activity when it closes, and a cancelled pick ends it at once.
 */
package qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ImageView;

import browser.ext.dialog.MessageDialog;
import cmbrowser.ext.qrcode.R;

import com.base.core.support.Logger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import qrcode.analytics.AnalyticsReporter;

public class QRPhotoScanActivity extends AppCompatActivity {
    ImageView imagePreview;
    private MessageDialog resultDialog = null;
    /**
     * Kept so onDestroy can cancel a decode that is still running.
     */
    private DecodeTask decodeTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_pick_photo);
        this.imagePreview = (ImageView) findViewById(R.id.qr_image);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // 231 is matched in onActivityResult; any other outcome finishes the activity.
        startActivityForResult(intent, 231);
    }

    /**
     * Returns the largest power of two not above the floored scale, and at least 1, as
     * BitmapFactory sample sizes must be. For example, 3.0 gives 2, 4.0 gives 4, and 0.5 floors to
     * 0 and gives 1.
     */
    private static int computeSampleSize(double scale) {
        int result = Integer.highestOneBit((int) Math.floor(scale));
        return result == 0 ? 1 : result;
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int width) throws IOException {
        Bitmap bitmap;
        InputStream stream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated. It consumes
        // the stream, which is why a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        // outWidth and outHeight stay -1 when the bounds pass cannot parse the stream as an image,
        // and null is returned.
        if (options.outWidth != -1 && options.outHeight != -1) {
            int originalSize = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
            // The ratio uses the longer side. For a 2048x1536 photo and width 512, 2048 / 512
            // gives 4.0 and a sample size of 4, decoding to 512x384. A long side of 512 or less
            // keeps the ratio at 1.0.
            double ratio = originalSize > width ? originalSize / width : 1.0d;
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = computeSampleSize(ratio);
            options2.inDither = true;
            options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream stream2 = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(stream2, null, options2);
            stream2.close();
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void handleImageUri(Uri uri) {
        try {
            // The parsed number is discarded; the call only checks that the URI's last path
            // segment is numeric. Otherwise NumberFormatException leads to the failure dialog.
            List<String> list = uri.getPathSegments();
            Long.parseLong(list.get(list.size() - 1));
            Bitmap bitmap = decodeSampledBitmap(this, uri, 512);
            this.imagePreview.setImageBitmap(bitmap);
            // No hints map is given, so the reader runs with its default settings.
            this.decodeTask = new DecodeTask(this, null);
            this.decodeTask.execute(bitmap);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            showResultDialog(true, "");
        }
    }

    /**
     * Unlike the live scanner, both closing paths here report the outcome and finish the activity,
     * so any dialog ends this screen. The last report argument is 2 for a failed read and 3 for
     * shown text.
     */
    private void showResultDialog(final boolean display_recognize_failed, String result) {
        if (this.resultDialog != null) {
            this.resultDialog.dismiss();
        }
        this.resultDialog = new MessageDialog(this, new MessageDialog.MessageDialogListener() {
            @Override
            public void onButtonClick() {
                AnalyticsReporter.reportMainEvent(QRPhotoScanActivity.this, (byte) 3, display_recognize_failed ? (byte) 2 : 3);
                QRPhotoScanActivity.this.finish();
            }
        });
        this.resultDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AnalyticsReporter.reportMainEvent(QRPhotoScanActivity.this, (byte) 3, display_recognize_failed ? (byte) 2 : 3);
                QRPhotoScanActivity.this.finish();
            }
        });
        if (display_recognize_failed) {
            this.resultDialog.setIcon(R.drawable.icon_scan_failed);
            this.resultDialog.setTitleAndSubtitle(getString(R.string.ext_qrcode_db_title_failed), getString(R.string.ext_qrcode_db_content_failed));
            this.resultDialog.setButtonText(getString(R.string.ext_qrcode_db_btn_back));
        } else {
            this.resultDialog.setIcon(R.drawable.icon_link_broken);
            this.resultDialog.setTitleAndSubtitle(getString(R.string.ext_qrcode_db_title_unknown), result);
            this.resultDialog.setButtonText(getString(R.string.ext_qrcode_db_btn_back));
        }
        this.resultDialog.show();
        AnalyticsReporter.reportMainEvent(this, (byte) 1, display_recognize_failed ? (byte) 2 : 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.decodeTask != null) {
            // cancel(true) may interrupt the background decode. A cancelled AsyncTask skips
            // onPostExecute, so no dialog is shown on a destroyed activity.
            this.decodeTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or a cancelled pick closes the screen without setting a result, so
        // MainActivity keeps scanning.
        if (requestCode == 231 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            handleImageUri(uri);
        } else {
            finish();
        }
    }

    private class DecodeTask extends AsyncTask<Bitmap, Void, Result> {
        /**
         * Holds the hints map weakly; with the null map passed from handleImageUri, get() returns
         * null.
         */
        private final WeakReference<Map<DecodeHintType, Object>> hintsRef;
        private Activity activity;
        private com.google.zxing.qrcode.QRCodeReader reader;

        DecodeTask(Activity activity, Map<DecodeHintType, Object> hints) {
            this.activity = activity;
            this.hintsRef = new WeakReference<>(hints);
            this.reader = new com.google.zxing.qrcode.QRCodeReader();
        }

        // Converts ARGB pixels into an NV21 buffer: the Y plane followed by interleaved V/U samples.
        private void convertRgbToYuv(byte[] yuvs, int[] rgbs, int width, int height) {
            // Chroma is written right after the width*height Y plane, one V/U pair per 2x2 pixel
            // block, matching the width*height*3/2 buffer size. For 4x2 pixels that is 8 Y bytes
            // then 2 pairs, 12 bytes in all.
            int uvIndex = width * height;
            int yIndex = 0;
            int index = 0;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int r = (rgbs[index] & 0xff0000) >> 16;
                    int g = (rgbs[index] & 0xff00) >> 8;
                    int b = rgbs[index] & 0xff;
                    // Fixed-point BT.601 weights scaled by 256, with 128 added for rounding. White
                    // (255,255,255) gives (220*255+128)>>8 = 219, plus 16 is 235.
                    int Y = (((r * 66) + (g * 129) + (b * 25) + 128) >> 8) + 16;
                    int U = (((r * (-38)) - (g * 74) + (b * 112) + 128) >> 8) + 128;
                    int V = (((r * 112) - (g * 94) - (b * 18) + 128) >> 8) + 128;
                    if (Y < 0) {
                        Y = 0;
                    } else if (Y > 255) {
                        Y = 255;
                    }
                    yuvs[yIndex] = (byte) Y;
                    // index runs across rows, so its parity matches i only when width is even,
                    // which decodeBarcode ensures. This keeps one chroma sample on even columns of
                    // even rows.
                    if (j % 2 == 0 && index % 2 == 0) {
                        yuvs[uvIndex++] = (byte) (V < 0 ? 0 : V > 255 ? 255 : V);
                        yuvs[uvIndex++] = (byte) (U < 0 ? 0 : U > 255 ? 255 : U);
                    }
                    index++;
                    yIndex++;
                }
            }
        }

        protected Result decodeBarcode(Bitmap... params) {
            if (params[0] == null) {
                return null;
            }
            int width = params[0].getWidth();
            int height = params[0].getHeight();
            // Width and height are rounded down to even values, dropping an odd last column or
            // row, so every 2x2 chroma block is complete.
            int shortenedWidth = width - (width % 2);
            int shortenedHeight = height - (height % 2);
            int[] argbs = new int[shortenedWidth * shortenedHeight];
            byte[] yuvs = new byte[((shortenedWidth * shortenedHeight) * 3) / 2];
            // A stride of shortenedWidth copies only the even-sized top-left region into argbs.
            params[0].getPixels(argbs, 0, shortenedWidth, 0, 0, shortenedWidth, shortenedHeight);
            convertRgbToYuv(yuvs, argbs, shortenedWidth, shortenedHeight);
            // The source takes its luminance from the Y plane; the crop covers the whole buffer
            // and the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuvs, shortenedWidth, shortenedHeight, 0, 0, shortenedWidth, shortenedHeight, false);
            // HybridBinarizer thresholds in local blocks, which copes with uneven lighting in
            // photos.
            com.google.zxing.common.HybridBinarizer image = new com.google.zxing.common.HybridBinarizer(source);
            BinaryBitmap bitmap = new BinaryBitmap(image);
            try {
                // Every decode failure returns null: no code found, a bad checksum or a malformed
                // format. handleResult turns null into the failure dialog, and the log line is
                // written only in verbose mode.
                return this.reader.decode(bitmap, this.hintsRef.get());
            } catch (ChecksumException e) {
                if (Logger.verbose) {
                    Logger.log("QRPhoto", "[Photo] result : ChecksumException");
                    return null;
                }
                return null;
            } catch (NotFoundException e2) {
                if (Logger.verbose) {
                    Logger.log("QRPhoto", "[Photo] result : NotFoundException");
                    return null;
                }
                return null;
            } catch (FormatException e3) {
                if (Logger.verbose) {
                    Logger.log("QRPhoto", "[Photo] result : FormatException");
                    return null;
                }
                return null;
            }
        }

        @Override
        protected Result doInBackground(Bitmap[] params) {
            return decodeBarcode(params);
        }

        protected void handleResult(Result result) {
            super.onPostExecute(result);
            if (Logger.verbose) {
                Logger.log("QRPhoto", "[Photo] result : result = " + result);
            }
            // A null result or empty text counts as a failed read.
            if (result == null || TextUtils.isEmpty(result.getText())) {
                QRPhotoScanActivity.this.showResultDialog(true, "");
                return;
            }
            String text = result.getText();
            // As in the live scanner, only web URLs go to the browser; RESULT_OK tells
            // MainActivity to close its camera too.
            if (Patterns.WEB_URL.matcher(text).matches()) {
                ResultSender.sendResultToBrowser(this.activity, result.getText());
                this.activity.setResult(RESULT_OK);
                this.activity.finish();
                return;
            }
            // Any other text becomes the dialog subtitle.
            QRPhotoScanActivity.this.showResultDialog(false, text);
        }

        @Override
        protected void onPostExecute(Result result) {
            handleResult(result);
        }
    }
}
