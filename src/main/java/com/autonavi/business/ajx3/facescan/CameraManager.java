package com.autonavi.business.ajx3.facescan;

import android.graphics.SurfaceTexture;

import java.io.IOException;

/**
 * The scanner camera manager, opened with the camera that the face scan options name.
 */
public class CameraManager extends com.autonavi.minimap.qrcode.CameraManager {

    /**
     * Only the camera type is taken from the options.
     */
    public void openDriver(SurfaceTexture texture, Ajx3FaceScanOptions options) throws IOException {
        openDriver(texture, options.cameraType);
    }
}
