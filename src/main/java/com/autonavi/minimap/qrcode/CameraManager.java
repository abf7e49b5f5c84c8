package com.autonavi.minimap.qrcode;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.io.IOException;

import devices.camera.CameraDevice;

/**
 * Drives the camera for a scanner: opens and closes it, runs its preview, hands preview frames to
 * a handler one at a time, and keeps the framing box (view pixels, -1 for unset) that decoding is
 * limited to.
 */
public class CameraManager {
    protected CameraDevice mCamera;
    private boolean mPreviewing;
    private int mFramingLeft = -1;
    private int mFramingTop = -1;
    private int mFramingWidth = -1;
    private int mFramingHeight = -1;

    public void setFramingLeft(int left) {
        mFramingLeft = left;
    }

    public void setFramingTop(int top) {
        mFramingTop = top;
    }

    public void setFramingWidth(int width) {
        mFramingWidth = width;
    }

    public void setFramingHeight(int height) {
        mFramingHeight = height;
    }

    /** The framing box, or null while any of its four values is unset. */
    public Rect getFramingRect() {
        // e.g. left 40, top 100, width 300, height 300 give the box (40,100)-(340,400). A width or
        // height of zero also counts as unset.
        if (mFramingLeft < 0 || mFramingTop < 0 || mFramingWidth <= 0 || mFramingHeight <= 0) {
            return null;
        }
        return new Rect(mFramingLeft, mFramingTop, mFramingLeft + mFramingWidth, mFramingTop + mFramingHeight);
    }

    /** Opens the back camera; a RuntimeException means it cannot be used (no camera, no permission). */
    public void openDriver(SurfaceTexture texture) throws IOException {
        openDriver(texture, CameraDevice.FACING_BACK);
    }

    protected void openDriver(SurfaceTexture texture, int facing) throws IOException {
        // Opening again keeps the open camera and only moves its preview to the new texture.
        if (mCamera == null) {
            // If this throws, mCamera stays null and isOpen stays false.
            mCamera = CameraDevice.open(facing);
        }
        mCamera.setPreviewTexture(texture);
    }

    /** Shows the preview on the texture once it exists (it may come after the camera opened). */
    public void setPreviewTexture(SurfaceTexture texture) {
        if (mCamera != null) {
            mCamera.setPreviewTexture(texture);
        }
    }

    public boolean isOpen() {
        return mCamera != null;
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            // Releasing also ends the preview, so the flag is cleared for the next open.
            mPreviewing = false;
        }
    }

    public void startPreview() {
        // The flag makes start and stop safe to repeat across lifecycle calls.
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (obj: CameraDevice.Frame). */
    public void requestPreviewFrame(Handler handler, int what) {
        // One frame per call: the handler must ask again for the next, so frames never pile up.
        if (mCamera != null && mPreviewing) {
            mCamera.requestFrame(handler, what);
        }
    }
}
