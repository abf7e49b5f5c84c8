package com.autonavi.minimap.qrcode;

/**
 * The app has one camera: every scanner shares this manager.
 */
public class AjxCameraManager {
    private static CameraManager sInstance;

    /**
     * Synchronized so two scanners starting at once still share one instance.
     */
    public static synchronized CameraManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }
}
