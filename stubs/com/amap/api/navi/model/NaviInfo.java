/* Stand-in for the navigation SDK's guidance state (com.amap.api.navi.model): the current step and what
 * remains of it and of the route, in metres and seconds. */
package com.amap.api.navi.model;

public class NaviInfo {
    private final int curStep;
    private final int curStepRetainDistance;
    private final int curStepRetainTime;
    private final int pathRetainDistance;
    private final int pathRetainTime;

    public NaviInfo(int curStep, int curStepRetainDistance, int curStepRetainTime, int pathRetainDistance, int pathRetainTime) {
        this.curStep = curStep;
        this.curStepRetainDistance = curStepRetainDistance;
        this.curStepRetainTime = curStepRetainTime;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
    }

    public int getCurStep() {
        return curStep;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getCurStepRetainTime() {
        return curStepRetainTime;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }
}
