/*
 * Draws a QR scanner overlay: a half-dark mask, a square window cleared in its middle, orange
 * corner marks, an orange scan line that sweeps down through the window, optional yellow dots at
 * detected points, and a hint text centred below the window. The paints are built in every
 * constructor. The window geometry is worked out lazily on the first draw that sees a nonzero
 * width. startScanAnimation and stopScanAnimation drive the scan line through scanning and
 * scanLineY. checkPointsInFrame compares a point set against the same window.
 */
package qrcode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cmbrowser.ext.qrcode.R;

public class PointsOverlayView extends View {

    /**
     * Black at alpha 127 of 255, so everything outside the window is dimmed to about half
     * brightness.
     */
    private final static int maskColor = Color.argb(127, 0, 0, 0);

    private boolean showPoints = false;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private PointF[] points;

    private TextPaint hintPaint;
    private StaticLayout hintLayout;
    private Paint pointPaint;
    private Paint cornerPaint;
    private Paint scanPaint;
    private Paint framePaint;
    /**
     * Stays null until initFrame runs with a nonzero width; drawFrame and checkPointsInFrame do
     * nothing with it while it is null.
     */
    private Rect frame;
    private float cornerLength = 0f;

    private boolean scanning = false;

    /**
     * Float copies of the frame edges, used to place the scan line and the hint text.
     */
    private float frameLeft = 0f;
    private float scanLineY = 0f;
    private float frameTop = 0f;
    private float frameBottom = 0f;
    private float frameWidth = 0f;
    private float hintMarginTop = 0f;

    private ValueAnimator animator = null;

    private void drawFrame(Canvas canvas) {
        if (null == frame || frame.width() <= 0) {
            return;
        }
        framePaint.setStyle(Paint.Style.FILL);
        // CLEAR erases the pixels inside the frame, which removes the mask that draw painted first
        // and opens the window.
        framePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(frame, framePaint);

        framePaint.setStyle(Paint.Style.STROKE);
        // The xfermode must be reset here, or the grey border stroke would also clear pixels
        // instead of painting them.
        framePaint.setXfermode(null);
        canvas.drawRect(frame, framePaint);

        // Each corner gets two round-capped strokes of cornerLength running along the two edges
        // that meet there.
        canvas.drawLine(frame.left, frame.top, frame.left + cornerLength, frame.top, cornerPaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + cornerLength, cornerPaint);

        canvas.drawLine(frame.right, frame.top, frame.right - cornerLength, frame.top, cornerPaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + cornerLength, cornerPaint);

        canvas.drawLine(frame.left, frame.bottom, frame.left + cornerLength, frame.bottom, cornerPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - cornerLength, cornerPaint);

        canvas.drawLine(frame.right, frame.bottom, frame.right - cornerLength, frame.bottom, cornerPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - cornerLength, cornerPaint);
    }

    private void initPaints() {
        pointPaint = new Paint();
        pointPaint.setColor(Color.YELLOW);
        pointPaint.setStyle(Paint.Style.FILL);

        framePaint = new Paint();
        framePaint.setColor(0xFFD0CECE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.qr_rect_stoke));

        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFF8000);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.qr_round_stoke));
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);

        scanPaint = new Paint();
        scanPaint.setStyle(Paint.Style.STROKE);
        scanPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.qr_rect_stoke));
        cornerLength = getContext().getResources().getDimension(R.dimen.qr_round_width);

        hintPaint = new TextPaint();
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextSize(getContext().getResources().getDimension(R.dimen.qr_hint_text_size));
        hintMarginTop = getResources().getDimension(R.dimen.qr_hint_margin_top);
    }

    /**
     * The window is a square 0.639 of the view width, centred both ways; e.g. a 1000x1600 view
     * gives size 639 and a frame of left 180, top 480, right 819, bottom 1119.
     */
    private void initFrame() {
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        if (viewWidth > 0) {
            frame = new Rect();
            int size = (int) (viewWidth * 0.639f);
            frame.left = (viewWidth - size) / 2;
            frame.right = frame.left + size;
            frame.top = (viewHeight - size) / 2;
            frame.bottom = frame.top + size;

            frameLeft = frame.left;
            frameWidth = frame.width();
            frameTop = frame.top;
            frameBottom = frame.bottom;
            // The horizontal gradient spans exactly the frame width and is transparent at both
            // ends and opaque orange near the middle, so the scan line fades out toward the frame
            // sides.
            LinearGradient linearGradient = new LinearGradient(frameLeft, 0,
                    frameLeft + frameWidth, 0, new int[]{0x00FF8000, 0xBFFF8000, 0xFFFF8000, 0xBCFF8000,
                    0x00FF8000}, new float[]{0f, 0.2f, 0.48f, 0.77f, 1.0f},
                    Shader.TileMode.CLAMP);
            scanPaint.setShader(linearGradient);

            // The hint wraps to the frame width and is centred, so it lines up under the window.
            hintLayout = new StaticLayout(getContext().getString(R.string.ext_qrcode_main_scan), hintPaint, (int)frameWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }
    }

    public void startScanAnimation() {
        // Any running animator is stopped first, so two animators never move scanLineY at once.
        if (animator != null && animator.isRunning()) {
            stopScanAnimation();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // The line moves linearly from frameTop to frameBottom over 3000 ms and then
                // starts again at the top; e.g. with the frame above, v = 0.5 gives 480 + 0.5 ×
                // 639 = 799.5.
                scanLineY = v * (frameBottom - frameTop) + frameTop;
                postInvalidate();
            }
        });
        animator.start();
        scanning = true;
    }

    /**
     * Builds the bounding box of the points and returns true when the frame contains it. The
     * result is false when either the points or the frame are null.
     */
    public boolean checkPointsInFrame(PointF[] points) {
        boolean isInFrame = false;
        if (null != points && null != frame) {
            Rect qrRect = new Rect();
            qrRect.left = Integer.MAX_VALUE;
            qrRect.top = Integer.MAX_VALUE;
            qrRect.right = Integer.MIN_VALUE;
            qrRect.bottom = Integer.MIN_VALUE;
            for (PointF p : points) {
                if (p.x < qrRect.left) {
                    // The int casts truncate the coordinates, so a point at x = 180.7 counts as
                    // 180.
                    qrRect.left = (int)p.x;
                }
                if (p.x > qrRect.right) {
                    qrRect.right = (int)p.x;
                }
                if (p.y < qrRect.top) {
                    qrRect.top = (int)p.y;
                }
                if (p.y > qrRect.bottom) {
                    qrRect.bottom = (int)p.y;
                }
            }
            // Rect.contains needs every box edge to lie inside the frame or on its edge.
            isInFrame = frame.contains(qrRect);
        }
        return isInFrame;
    }

    public void stopScanAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // The animator is dropped and scanning is cleared, so the next draw leaves out the scan
        // line.
        animator = null;
        scanning = false;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(maskColor);
        // The geometry is computed once, on the first draw that sees a nonzero width; a later
        // change of size keeps the old frame.
        if (viewWidth <= 0) {
            initFrame();
        }
        drawFrame(canvas);
        if (scanning) {
            canvas.drawLine(frameLeft, scanLineY, frameLeft + frameWidth, scanLineY, scanPaint);
        }
        if (showPoints && null != points) {
            for (PointF p : points) {
                // Each point is marked by a filled yellow circle of radius 10 pixels, in the
                // view's own coordinates.
                canvas.drawCircle(p.x, p.y, 10, pointPaint);
            }
        }
        if (null != hintLayout) {
            canvas.save();
            // The canvas is moved to the frame's left edge, hintMarginTop below its bottom, and
            // restore undoes this for later drawing.
            canvas.translate(frameLeft, frameBottom + hintMarginTop);
            hintLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the size is still zero here, draw falls back to initFrame.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }

    public PointsOverlayView(Context context) {
        super(context);
        // Every constructor must call initPaints, because draw and initFrame use the paints
        // without a null check.
        initPaints();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PointsOverlayView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 设置二维码的定位点数值
     *
     * @param points PointF数组
     */
    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

}
