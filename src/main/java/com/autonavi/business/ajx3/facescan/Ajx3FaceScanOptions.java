package com.autonavi.business.ajx3.facescan;

import devices.camera.CameraDevice;

/**
 * How a face scan samples: which camera, whether it samples by itself and how often (ms), and the
 * preview size (landscape, the screen's shape with the long side at most 1280 pixels).
 */
public class Ajx3FaceScanOptions {
    private static final int MAX_PREVIEW_SIDE = 1280;

    public int cameraType = CameraDevice.FACING_FRONT;
    public int samplingFrequency = 1000;
    public boolean autoScan = false;
    public int previewSizeWidth;
    public int previewSizeHeight;
    public final float density;

    public Ajx3FaceScanOptions(int screenWidth, int screenHeight, float density) {
        this.density = density;
        int longSide = Math.max(screenWidth, screenHeight);
        int shortSide = Math.min(screenWidth, screenHeight);
        // Example: a 1080x2340 screen gives a width of min(1280, 2340) = 1280, and a height of
        // round(1280 * 1080 / 2340) = 591.
        previewSizeWidth = Math.min(MAX_PREVIEW_SIDE, longSide);
        // A 0x0 screen gives a 0x0 preview instead of dividing by zero.
        previewSizeHeight = longSide == 0 ? 0 : Math.round(previewSizeWidth * (float) shortSide / longSide);
    }

    /** Reads the "cameraType", "samplingFrequency" and "autoScan" attributes; false for other keys. */
    public boolean set(String key, Object value) {
        // A null value reads as "", which selects the front camera, turns autoScan off and keeps
        // the frequency.
        String text = value == null ? "" : String.valueOf(value).trim();
        // Switching on a null key throws NullPointerException.
        switch (key) {
            case "cameraType":
                // Only "back" (any case) or "0" selects the back camera; anything else selects the
                // front one.
                cameraType = "back".equalsIgnoreCase(text) || "0".equals(text)
                        ? CameraDevice.FACING_BACK : CameraDevice.FACING_FRONT;
                return true;
            case "samplingFrequency":
                try {
                    // Fractions are cut toward zero and negatives become 0, so "1500.7" gives 1500
                    // and "-5" gives 0.
                    samplingFrequency = Math.max(0, (int) Double.parseDouble(text));
                } catch (NumberFormatException e) {
                    // keeps the last frequency
                }
                return true;
            case "autoScan":
                autoScan = "true".equalsIgnoreCase(text) || "1".equals(text);
                return true;
            default:
                return false;
        }
    }
}
