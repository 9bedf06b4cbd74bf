/*
 * Runs the live camera QR scanner and routes what it reads. The reader view calls onQRCodeRead
 * with the decoded text and corner points. If those corners lie inside the overlay frame, the code
 * is handled in one of two ways. A web URL is handed to the browser and the activity ends. Any
 * other text is shown in a dialog, and decoding stays paused until that dialog closes. The buttons
 * close the screen, toggle the torch, or open the gallery scanner with request code 223, whose
 * success result also ends this activity.
 */
package qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;

import browser.ext.dialog.MessageDialog;
import cmbrowser.ext.qrcode.R;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import qrcode.analytics.AnalyticsReporter;
import qrcode.view.PointsOverlayView;

public class MainActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * At most one result dialog is kept; a new one dismisses the previous one before replacing it.
     */
    private MessageDialog resultDialog;
    private QRCodeReaderView readerView;
    private PointsOverlayView overlayView;
    private View flashButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_main);
        this.overlayView = (PointsOverlayView) findViewById(R.id.overlayView);
        this.readerView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        this.readerView.setOnQRCodeReadListener(this);
        this.readerView.setQRDecodingEnabled(true);
        // Autofocus is retriggered every 2000 ms.
        this.readerView.setAutofocusInterval(2000);
        this.readerView.setTorchEnabled(true);
        this.readerView.startCamera();
        this.flashButton = findViewById(R.id.qr_flash);
        this.flashButton.setSelected(false);
        findViewById(R.id.qr_back).setOnClickListener(this.buttonClickListener);
        findViewById(R.id.qr_flash).setOnClickListener(this.buttonClickListener);
        findViewById(R.id.qr_gallery).setOnClickListener(this.buttonClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Decoding is switched off before the camera is stopped, the same order used when a URL is
        // read.
        this.readerView.setQRDecodingEnabled(false);
        this.readerView.stopCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan animation runs only while the activity is in the foreground; onResume restarts
        // it.
        this.overlayView.stopScanAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.overlayView.startScanAnimation();
    }

    /**
     * display_recognize_failed picks the failure icon and fixed texts; otherwise the raw text
     * becomes the subtitle. Both variants use the same back button label.
     */
    private void showResultDialog(boolean display_recognize_failed, String result) {
        if (this.resultDialog != null) {
            this.resultDialog.dismiss();
        }
        this.resultDialog = new MessageDialog(this, new MessageDialog.MessageDialogListener() {
            @Override
            public void onButtonClick() {
                MainActivity.this.resultDialog.dismiss();
            }
        });
        // Closing the dialog, by its button or otherwise, re-enables the decoding that
        // onQRCodeRead switched off, so live scanning resumes.
        this.resultDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MainActivity.this.readerView.setQRDecodingEnabled(true);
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
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Reads whose corner points fall outside the overlay frame are ignored, and decoding stays
        // enabled so the next frame is tried.
        if (this.overlayView.checkPointsInFrame(points)) {
            this.overlayView.setPoints(points);
            // Only text matching the platform's web URL pattern is forwarded; any other text is
            // shown in the dialog.
            if (Patterns.WEB_URL.matcher(text).matches()) {
                this.readerView.setQRDecodingEnabled(false);
                this.readerView.stopCamera();
                ResultSender.sendResultToBrowser(this, text);
                finish();
                return;
            }
            // Decoding is paused first so the same code is not read again while the dialog is up;
            // the dialog's dismiss listener turns it back on.
            this.readerView.setQRDecodingEnabled(false);
            showResultDialog(false, text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 223 is the gallery request code used below. QRPhotoScanActivity sets RESULT_OK only
        // after it has sent a URL, so the scanner closes too; a cancelled or failed pick returns
        // here with the camera still running.
        if (requestCode == 223 && resultCode == RESULT_OK) {
            this.readerView.setQRDecodingEnabled(false);
            this.readerView.stopCamera();
            finish();
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qr_back:
                    MainActivity.this.finish();
                    return;
                case R.id.qr_flash:
                    MainActivity.this.readerView.toggleTorch();
                    // The selected state is read back from the reader rather than flipped locally,
                    // so the button follows the torch's actual state.
                    MainActivity.this.flashButton.setSelected(MainActivity.this.readerView.isTorchEnabled());
                    return;
                case R.id.qr_gallery:
                    Intent intent = new Intent(MainActivity.this, QRPhotoScanActivity.class);
                    MainActivity.this.startActivityForResult(intent, 223);
                    // Logs the gallery open as an analytics event; the byte codes are passed as
                    // they stand.
                    AnalyticsReporter.reportMainEvent(MainActivity.this, (byte) 2, (byte) 1);
                    return;
                default:
                    return;
            }
        }
    };
}
