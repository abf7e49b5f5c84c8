package com.autonavi.minimap.qrcode;

import android.graphics.Rect;

/**
 * The overlay of a scanner: the mask around the framing box, the box and its scan line.
 */
public interface IQRCodeFinderView {

    /** Told when the framing box has been laid out, with the box in view pixels. */
    interface StateChangedHandler {
        void onFrameRectChanged(Rect frameRect);
    }

    /**
     * Redraws the overlay; call it after the framing box or the camera state changes.
     */
    void drawViewfinder();

    /**
     * The framing box is taken from this manager once all four of its values are set.
     */
    void setCameraManager(CameraManager cameraManager);

    void setStateChangedListner(StateChangedHandler handler);
}
