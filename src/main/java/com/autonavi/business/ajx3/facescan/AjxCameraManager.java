package com.autonavi.business.ajx3.facescan;

import android.content.Context;

/**
 * The one camera manager of the face scans.
 */
public class AjxCameraManager {
    private static CameraManager sInstance;

    /**
     * Made once per process and shared by every face scan. The context is not used.
     */
    public static synchronized CameraManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }
}
