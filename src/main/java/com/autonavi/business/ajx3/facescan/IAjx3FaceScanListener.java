package com.autonavi.business.ajx3.facescan;

import android.os.Handler;

/**
 * What runs a face scan: its camera, its scan handler, and where each sampled image goes.
 */
public interface IAjx3FaceScanListener {
    /**
     * The camera whose preview frames are sampled.
     */
    CameraManager getCameraManager();

    Handler getScanHandler();

    /** A sample was taken: the image file and the number of faces the camera saw in it. */
    void onFaceImageDecode(String filepath, int faceCount);
}
