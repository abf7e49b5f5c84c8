/*
 * Stacks a TextureView for the camera preview under a QRCodeFinderView and acts as the scan
 * context of QRCodeScanActivityHandler. startPreview closes any running scan, pushes the framing
 * values, opens the camera on the preview texture and builds a new handler, which starts the
 * decode loop. stopPreview ends the handler and closes the camera; it also runs on detach and when
 * the texture is destroyed. Decoded text arrives in handleDecode: empty text asks for another
 * frame, while other text goes to the DecodeListener and no further frame is requested.
 */
package com.autonavi.minimap.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import java.io.IOException;

/**
 * A QR scanner as a view: the camera preview with the finder overlay on top. startPreview opens the
 * camera and starts decoding; the first code found goes to the DecodeListener and decoding pauses
 * until startPreview is called again. A camera that cannot be opened goes to the
 * CameraErrorListener.
 */
public class QRView extends FrameLayout implements IQRCodeSanContext, TextureView.SurfaceTextureListener {
    /** Error code: the camera could not be opened. */
    public static final int CAMERA_ERROR_OPEN = 1;

    public interface DecodeListener {
        void onSuccess(String content);

        void onFailure(int errCode);
    }

    public interface CameraErrorListener {
        void onCameraError(int errCode);
    }

    private final TextureView mPreview;
    private final QRCodeFinderView mFinderView;
    private CameraManager mCameraManager;
    private QRCodeScanActivityHandler mHandler;
    private DecodeListener mDecodeListener;
    private CameraErrorListener mCameraErrorListener;
    /**
     * All four values start at -1 and are handed to the camera manager as they are, including any
     * that were never set.
     */
    private int mFramingLeft = -1;
    private int mFramingTop = -1;
    private int mFramingWidth = -1;
    private int mFramingHeight = -1;

    public QRView(Context context) {
        super(context);
        mPreview = new TextureView(context);
        mPreview.setSurfaceTextureListener(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFinderView = new QRCodeFinderView(context);
        addView(mFinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDecodeListener(DecodeListener listener) {
        mDecodeListener = listener;
    }

    public void setCameraErrorListener(CameraErrorListener listener) {
        mCameraErrorListener = listener;
    }

    public void setFramingLeft(int left) {
        mFramingLeft = left;
        applyFraming();
    }

    public void setFramingTop(int top) {
        mFramingTop = top;
        applyFraming();
    }

    public void setFramingWidth(int width) {
        mFramingWidth = width;
        applyFraming();
    }

    public void setFramingHeight(int height) {
        mFramingHeight = height;
        applyFraming();
    }

    /**
     * Every change resends all four values. Before startPreview has created a camera manager they
     * are only stored, and startPreview applies them later.
     */
    private void applyFraming() {
        if (mCameraManager != null) {
            mCameraManager.setFramingLeft(mFramingLeft);
            mCameraManager.setFramingTop(mFramingTop);
            mCameraManager.setFramingWidth(mFramingWidth);
            mCameraManager.setFramingHeight(mFramingHeight);
        }
        mFinderView.drawViewfinder();
    }

    public void setMaskcolor(int color) {
        mFinderView.setMaskColor(color);
    }

    public void setScanFrameDrawable(Drawable drawable) {
        mFinderView.setScanFrameDrawable(drawable);
    }

    public void setScanLineDrawable(Drawable drawable) {
        mFinderView.setScanLineDrawable(drawable);
    }

    /** Opens the camera (again) and starts decoding. */
    public void startPreview() {
        // The manager is fetched on the first start and then reused; the finder view gets it so
        // its box and scan line follow the camera.
        if (mCameraManager == null) {
            mCameraManager = AjxCameraManager.getInstance();
            mFinderView.setCameraManager(mCameraManager);
        }
        // Stopping first means a second start ends the old decode loop and closes the camera
        // before reopening it.
        stopPreview();
        applyFraming();
        try {
            // TextureView returns null here until its texture is available;
            // onSurfaceTextureAvailable then passes the texture to the manager.
            mCameraManager.openDriver(mPreview.getSurfaceTexture());
            // Null formats, hints and character set make the handler decode QR codes only; its
            // constructor starts the preview and asks for the first frame.
            mHandler = new QRCodeScanActivityHandler(this, null, null, null, mCameraManager);
            mFinderView.setCameraError(false);
        } catch (IOException | RuntimeException e) {
            mFinderView.setCameraError(true);
            if (mCameraErrorListener != null) {
                mCameraErrorListener.onCameraError(CAMERA_ERROR_OPEN);
            }
        }
    }

    /** Stops decoding and closes the camera. */
    public void stopPreview() {
        if (mHandler != null) {
            // The handler stops the preview and drops its pending messages before the camera is
            // closed, and clearing the field makes getScanHandler answer null.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        if (mCameraManager != null) {
            mCameraManager.closeDriver();
        }
        mFinderView.drawViewfinder();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPreview();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mCameraManager != null) {
            mCameraManager.setPreviewTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ---- IQRCodeSanContext ----

    @Override
    public IQRCodeFinderView getViewfinderView() {
        return mFinderView;
    }

    @Override
    public void setResultAndFinish(Intent intent) {
        // a view has no page to finish: its result goes to the DecodeListener
    }

    @Override
    public void startActivityFromContext(Intent intent) {
        getContext().startActivity(intent);
    }

    @Override
    public Context getScanContext() {
        return getContext();
    }

    @Override
    public Handler getScanHandler() {
        return mHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public void handleDecode(Result result, Bitmap bitmap, float scale) {
        // A null result is treated like empty text, and either one asks the running loop for the
        // next frame.
        String text = result == null ? null : result.getText();
        if (TextUtils.isEmpty(text)) {
            if (mHandler != null) {
                mHandler.restartPreviewAndDecode();
            }
            return;
        }
        // Without a listener the text is dropped, and decoding stays paused until startPreview is
        // called again.
        if (mDecodeListener != null) {
            mDecodeListener.onSuccess(text);
        }
    }

    @Override
    public void drawViewfinder() {
        mFinderView.drawViewfinder();
    }
}
