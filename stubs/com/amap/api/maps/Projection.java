/* Stand-in for the map SDK's screen projection (com.amap.api.maps): a plain linear mapping between lat/lng and view pixels around the camera target. */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Pixels per degree at a zoom level: the world (360 degrees) is 256 pixels wide at zoom 0. */
    public static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * This ignores tilt and bearing and is linear in latitude, unlike the SDK's Mercator
     * projection.
     */
    public Point toScreenLocation(LatLng p) {
        double s = pixelsPerDegree(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (p.longitude - camera.target.longitude) * s),
                (int) Math.round(height / 2.0 - (p.latitude - camera.target.latitude) * s));
    }

    public LatLng fromScreenLocation(Point p) {
        double s = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (p.y - height / 2.0) / s,
                camera.target.longitude + (p.x - width / 2.0) / s);
    }
}
