/* Stand-in for the map SDK's camera change (com.amap.api.maps): turns the current camera, and the view size, into the next one. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight);
}
