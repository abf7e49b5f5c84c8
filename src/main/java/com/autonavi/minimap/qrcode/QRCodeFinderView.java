/*
 * Draws the scanner overlay and reports where the framing box sits. Drawing and the state handler
 * both take the box from getFrameRect; the handler hears it on every size change, or at once if it
 * is set after layout. onDraw shades the area outside the box and lays the frame image on it.
 * While the camera manager reports an open camera, onDraw also moves the scan line and schedules
 * its own next redraw, so the sweep keeps going only while the camera is open.
 */
package com.autonavi.minimap.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner overlay: a mask around the framing box, the box's border image and a scan line that
 * sweeps down the box while the camera runs. Without a framing box from the camera manager the box
 * is a centred square of 3/5 of the shorter side. With a camera error only the mask is drawn.
 */
public class QRCodeFinderView extends View implements IQRCodeFinderView {
    /**
     * Each redraw moves the line SCAN_LINE_STEP pixels and asks for the next one 30 ms later,
     * about 200 pixels a second.
     */
    private static final long SCAN_LINE_DELAY = 30L;
    private static final int SCAN_LINE_STEP = 6;

    private final Paint mMaskPaint = new Paint();
    private CameraManager mCameraManager;
    private StateChangedHandler mStateHandler;
    private Drawable mFrameDrawable;
    private Drawable mLineDrawable;
    private boolean mCameraError;
    /**
     * Distance in pixels from the box's top to the scan line's top; it wraps back near zero when
     * it would pass the box's bottom.
     */
    private int mLineOffset;

    public QRCodeFinderView(Context context) {
        this(context, null);
    }

    public QRCodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x60000000);
    }

    @Override
    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
        invalidate();
    }

    @Override
    public void setStateChangedListner(StateChangedHandler handler) {
        mStateHandler = handler;
        // A width of 0 means the view has not been laid out yet; onSizeChanged reports the box
        // once it has.
        if (handler != null && getWidth() > 0) {
            handler.onFrameRectChanged(getFrameRect());
        }
    }

    @Override
    public void drawViewfinder() {
        invalidate();
    }

    public void setCameraError(boolean error) {
        mCameraError = error;
        invalidate();
    }

    public boolean isCameraError() {
        return mCameraError;
    }

    public void setMaskColor(int color) {
        mMaskPaint.setColor(color);
        invalidate();
    }

    public void setScanFrameDrawable(Drawable drawable) {
        mFrameDrawable = drawable;
        invalidate();
    }

    public void setScanLineDrawable(Drawable drawable) {
        mLineDrawable = drawable;
        invalidate();
    }

    /** The framing box in view pixels. */
    public Rect getFrameRect() {
        Rect rect = mCameraManager == null ? null : mCameraManager.getFramingRect();
        if (rect != null) {
            return rect;
        }
        // Multiplying before dividing keeps precision: on a 1080x1920 view the side is 648, left
        // is 216 and top is 636.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mStateHandler != null) {
            mStateHandler.onFrameRectChanged(getFrameRect());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (mCameraError) {
            canvas.drawRect(0, 0, w, h, mMaskPaint);
            return;
        }
        Rect frame = getFrameRect();
        // The top and bottom strips span the full width, and the side strips only span the box's
        // height, so no pixel is shaded twice.
        canvas.drawRect(0, 0, w, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, mMaskPaint);
        canvas.drawRect(0, frame.bottom, w, h, mMaskPaint);
        if (mFrameDrawable != null) {
            mFrameDrawable.setBounds(frame);
            mFrameDrawable.draw(canvas);
        }
        if (mLineDrawable != null && mCameraManager != null && mCameraManager.isOpen()) {
            // Drawables without an intrinsic height report -1, so the line is at least 1 pixel
            // tall.
            int lineHeight = Math.max(1, mLineDrawable.getIntrinsicHeight());
            // With a 648 box and an 8-pixel line the modulus is 640, so the offset runs 0, 6, …,
            // 636 and then 642 % 640 = 2. Math.max keeps the modulus at least 1 when the line is
            // as tall as the box, which pins the offset to 0.
            mLineOffset = (mLineOffset + SCAN_LINE_STEP) % Math.max(1, frame.height() - lineHeight);
            mLineDrawable.setBounds(frame.left, frame.top + mLineOffset, frame.right, frame.top + mLineOffset + lineHeight);
            mLineDrawable.draw(canvas);
            // Only the box is invalidated, so the mask outside it is not redrawn on every step.
            postInvalidateDelayed(SCAN_LINE_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
