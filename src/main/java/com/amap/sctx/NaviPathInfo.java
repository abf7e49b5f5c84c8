/*
 * A mutable holder for one calculated route as shown to the driver, filled through setters. Its
 * numeric fields start at 0, and routeId and label stay null until set. No validation is done, so
 * negative or zero values are kept as given and reach whoever reads them.
 */
package com.amap.sctx;

/** What the driver is shown about one calculated route: length (m), time (s), labels, toll and lights. */
public class NaviPathInfo {
    private String routeId;
    private int distance;
    private int estimatedTime;
    private String label;
    private int tollCost;
    private int trafficLightCount;

    public String getRouteId() { return routeId; }
    public void setRouteId(String routeId) { this.routeId = routeId; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getEstimatedTime() { return estimatedTime; }
    public void setEstimatedTime(int estimatedTime) { this.estimatedTime = estimatedTime; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getTollCost() { return tollCost; }
    public void setTollCost(int tollCost) { this.tollCost = tollCost; }
    public int getTrafficLightCount() { return trafficLightCount; }
    public void setTrafficLightCount(int count) { this.trafficLightCount = count; }
}
