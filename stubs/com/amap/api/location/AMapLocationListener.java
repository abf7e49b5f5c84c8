/* Stand-in for the location SDK's fix callback (com.amap.api.location). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
