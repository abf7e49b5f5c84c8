/*
 * Builds a fresh three-line text for the crash log on each getDumpData() call: heap in use and
 * heap limit, the last location fix, and the map camera position. "none" stands in when there is
 * no fix or no map.
 */
package com.autonavi.business.app.dumpcrash;

import android.location.Location;

import com.amap.api.maps.AMap;
import com.autonavi.business.ajx3.modules.sdk.MapViewOverlay;
import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.foundation.location.LocationSDK;

/**
 * Gives the app state that goes into a crash log: memory use, the last location fix and the map
 * camera.
 */
public class MapDumpDataSourceControler implements CrashLogUtil.DumpDataSource {

    @Override
    public String getDumpData() {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder sb = new StringBuilder();
        // Used heap is total minus free, in whole KB; e.g. a total of 65536 KB with 16384 KB free
        // prints used=49152KB.
        sb.append("memory: used=").append((runtime.totalMemory() - runtime.freeMemory()) / 1024)
                .append("KB max=").append(runtime.maxMemory() / 1024).append("KB\n");
        Location location = LocationSDK.getInstance().getLastLocation();
        sb.append("location: ").append(location == null ? "none"
                : location.getLatitude() + "," + location.getLongitude()).append('\n');
        AMap map = MapViewOverlay.getInstance().getSDKMap();
        sb.append("camera: ").append(map == null ? "none" : String.valueOf(map.getCameraPosition()));
        return sb.toString();
    }
}
