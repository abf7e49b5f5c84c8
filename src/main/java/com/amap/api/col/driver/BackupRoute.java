/*
 * Holds one calculated route on top of the NaviPathInfo fields: its polyline points, whether it is
 * the selected route, and its traffic segments. The setters keep the lists they are given and do
 * not copy them.
 */
package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.NaviPathInfo;

import java.util.List;

/** A calculated route with its geometry and traffic, selected or offered as a backup. */
public class BackupRoute extends NaviPathInfo {
    private List<LatLng> points;
    private boolean selected;
    private List<RouteSegment> trafficSegments;

    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> points) { this.points = points; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public List<RouteSegment> getTrafficSegments() { return trafficSegments; }
    public void setTrafficSegments(List<RouteSegment> segments) { this.trafficSegments = segments; }
}
