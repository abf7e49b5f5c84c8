/* Stand-in for the navigation SDK's route holder (com.amap.api.navi.model): a calculated route and its id. */
package com.amap.api.navi.model;

public class NaviPath {
    public final AMapNaviPath amapNaviPath;

    public NaviPath(AMapNaviPath amapNaviPath) {
        this.amapNaviPath = amapNaviPath;
    }

    public long getPathId() {
        return amapNaviPath.getPathid();
    }
}
