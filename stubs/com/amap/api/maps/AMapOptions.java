/* Stand-in for the map SDK's view options (com.amap.api.maps): the camera a map view opens on. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class AMapOptions {
    private CameraPosition camera;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
