package com.autonavi.minimap.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * What hosts a QR scan (a page or a view): its finder view, camera and scan handler, and where a
 * decoded code goes.
 */
public interface IQRCodeSanContext {
    IQRCodeFinderView getViewfinderView();

    /**
     * Finishes the host with the intent, which carries the decoded result, as its result.
     */
    void setResultAndFinish(Intent intent);

    void startActivityFromContext(Intent intent);

    Context getScanContext();

    Handler getScanHandler();

    CameraManager getCameraManager();

    /** A frame was decoded: result, the frame, and the frame's scale to the preview. */
    void handleDecode(Result result, Bitmap bitmap, float scale);

    /**
     * Redraws the finder view's overlay.
     */
    void drawViewfinder();
}
