/* Stand-in for the navigation SDK's calculated route (com.amap.api.navi.model): its shape, steps, totals,
 * via points (and their indexes in the shape), label and id. The stand-in has no toll or traffic-light data,
 * so the toll is 0 and the light list empty. */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final long pathid;
    private final List<NaviLatLng> coordList;
    private final List<AMapNaviStep> steps;
    private final List<NaviLatLng> wayPoint;
    private final int[] wayPointIndex;
    private final String labelId;
    private final String labels;
    private int allLength;
    private int allTime;

    public AMapNaviPath(long pathid, List<NaviLatLng> coordList, List<AMapNaviStep> steps, List<NaviLatLng> wayPoint,
                        int[] wayPointIndex, String labelId, String labels) {
        this.pathid = pathid;
        this.coordList = coordList;
        this.steps = steps;
        this.wayPoint = wayPoint;
        this.wayPointIndex = wayPointIndex;
        this.labelId = labelId;
        this.labels = labels;
        for (AMapNaviStep step : steps) {
            allLength += step.getLength();
            allTime += step.getTime();
        }
    }

    public long getPathid() {
        return pathid;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public int getStepsCount() {
        return steps.size();
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public List<NaviLatLng> getWayPoint() {
        return wayPoint;
    }

    public int[] getWayPointIndex() {
        return wayPointIndex;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLabels() {
        return labels;
    }

    public int getTollCost() {
        return 0;
    }

    public List<NaviLatLng> getLightList() {
        return new ArrayList<NaviLatLng>();
    }
}
