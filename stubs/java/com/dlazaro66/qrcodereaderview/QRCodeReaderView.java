/*
 * Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview). The served library (2.0.2) has
 * no torch toggle and no torch state, which the scanner's flash button calls.
 * It drives android.hardware.Camera and hands each NV21 preview frame on to ZXing's QRCodeReader.
 * Only the members that MainActivity calls.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;
    private boolean decodingEnabled;
    private long autofocusInterval;
    private Camera camera;
    private Camera.Size previewSize;

    // Asks the camera to focus again every autofocusInterval while it runs.
    private final Runnable autofocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.autoFocus(null);
                postDelayed(this, autofocusInterval);
            }
        }
    };

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        this.decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMillis) {
        this.autofocusInterval = intervalMillis;
    }

    // Turns the torch on or off; it needs an open camera.
    public void setTorchEnabled(boolean enabled) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    // Starts the back camera's preview.
    public void startCamera() {
        camera = Camera.open();
        previewSize = camera.getParameters().getPreviewSize();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        if (autofocusInterval > 0) {
            postDelayed(autofocus, autofocusInterval);
        }
    }

    // Stops the preview and releases the camera.
    public void stopCamera() {
        if (camera != null) {
            removeCallbacks(autofocus);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // Toggles the torch.
    public void toggleTorch() {
        setTorchEnabled(!isTorchEnabled());
    }

    // Tells whether the torch is on.
    public boolean isTorchEnabled() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decodingEnabled || listener == null) {
            return;
        }
        Camera.Size size = previewSize;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // Decodes on the calling thread and reports there; the library decodes in a background
            // task.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            reader.reset();
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            points[i] = new PointF(resultPoints[i].getX() * getWidth() / size.width,
                    resultPoints[i].getY() * getHeight() / size.height);
        }
        listener.onQRCodeRead(result.getText(), points);
    }
}
