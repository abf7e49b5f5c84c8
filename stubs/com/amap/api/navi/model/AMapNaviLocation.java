/* Stand-in for the navigation SDK's matched position (com.amap.api.navi.model): a fix snapped onto the
 * route, with where on the route it lies (step, link in the step, point in the link). */
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float bearing;
    private final float speed;
    private final long time;
    private final int curStepIndex;
    private final int curLinkIndex;
    private final int curPointIndex;
    private final boolean matchNaviPath;

    public AMapNaviLocation(NaviLatLng coord, float bearing, float speed, long time, int curStepIndex, int curLinkIndex,
                            int curPointIndex, boolean matchNaviPath) {
        this.coord = coord;
        this.bearing = bearing;
        this.speed = speed;
        this.time = time;
        this.curStepIndex = curStepIndex;
        this.curLinkIndex = curLinkIndex;
        this.curPointIndex = curPointIndex;
        this.matchNaviPath = matchNaviPath;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public int getCurStepIndex() {
        return curStepIndex;
    }

    public int getCurLinkIndex() {
        return curLinkIndex;
    }

    public int getCurPointIndex() {
        return curPointIndex;
    }

    public boolean isMatchNaviPath() {
        return matchNaviPath;
    }
}
