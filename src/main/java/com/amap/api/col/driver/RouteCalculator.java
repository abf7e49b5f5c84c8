package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's current route as it is drawn and uploaded: the route points with their traffic and
 * links, where the car is on it (position, bearing, matched route point), what remains (metres,
 * seconds), the next stop of a shared order, and the car's recent track.
 */
public class RouteCalculator {
    /** How many of the car's latest positions are kept as its track. */
    static final int TRACK_SIZE = 20;

    private int orderType;
    private int orderState;
    private long naviStartTime;
    private SCTXRelayOrderInfo relayOrderInfo;
    private List<LatLng> routePoints = new ArrayList<>();
    private long routeTime;
    /**
     * -1 means no path. clearRoute resets it to -1 so the same id is taken again.
     */
    private long pathId = -1;
    private List<RouteSegment> trafficSegments = new ArrayList<>();
    private List<LinkSegment> linkSegments = new ArrayList<>();
    private List<BackupRoute> backupRoutes = new ArrayList<>();
    private int tollCost;
    private int trafficLightCount;
    private int remainingDistance;
    private int remainingTime;
    private LatLng carPosition;
    private float bearing;
    private long lastPositionTime;
    /**
     * -1 until the car is matched; otherwise an index into routePoints.
     */
    private int matchedIndex = -1;
    private boolean matched;
    /**
     * Route point index of the next stop, or -1 for none; getRoute writes the stop fields only
     * when it is 0 or more.
     */
    private int stopPoint = -1;
    private String stopInfo;
    /**
     * Newest last, at most TRACK_SIZE entries, guarded by this object's lock.
     */
    private final List<LatLng> tracks = new ArrayList<>();

    public void setOrderType(int orderType) { this.orderType = orderType; }
    public int getOrderState() { return orderState; }
    public void setOrderState(int orderState) { this.orderState = orderState; }
    public long getNaviStartTime() { return naviStartTime; }
    public void setNaviStartTime(long time) { this.naviStartTime = time; }
    public SCTXRelayOrderInfo getRelayOrderInfo() { return relayOrderInfo; }
    public void setRelayOrderInfo(SCTXRelayOrderInfo info) { this.relayOrderInfo = info; }

    /**
     * Returns the stored list itself, not a copy.
     */
    public synchronized List<LatLng> getRoutePoints() { return routePoints; }

    /** New route points; the route time is when they were set. */
    public synchronized void setRoutePoints(List<LatLng> points) {
        // Null becomes an empty list, so readers never see null.
        routePoints = points != null ? points : new ArrayList<LatLng>();
        // Wall-clock ms of this call, not of the route's computation.
        routeTime = System.currentTimeMillis();
    }

    public long getRouteTime() { return routeTime; }
    public long getPathId() { return pathId; }
    public void setPathId(long pathId) { this.pathId = pathId; }
    public List<RouteSegment> getTrafficSegments() { return trafficSegments; }
    /**
     * Unlike the route points, these lists are stored as given, null included.
     */
    public void setTrafficSegments(List<RouteSegment> segments) { this.trafficSegments = segments; }
    public List<LinkSegment> getLinkSegments() { return linkSegments; }
    public void setLinkSegments(List<LinkSegment> segments) { this.linkSegments = segments; }
    public List<BackupRoute> getBackupRoutes() { return backupRoutes; }
    public void setBackupRoutes(List<BackupRoute> routes) { this.backupRoutes = routes; }
    public int getTollCost() { return tollCost; }
    public void setTollCost(int tollCost) { this.tollCost = tollCost; }
    public int getTrafficLightCount() { return trafficLightCount; }
    public void setTrafficLightCount(int count) { this.trafficLightCount = count; }
    public int getRemainingDistance() { return remainingDistance; }
    public void setRemainingDistance(int meters) { this.remainingDistance = meters; }
    public int getRemainingTime() { return remainingTime; }
    public void setRemainingTime(int seconds) { this.remainingTime = seconds; }
    public LatLng getCarPosition() { return carPosition; }
    public float getBearing() { return bearing; }
    public void setBearing(float bearing) { this.bearing = bearing; }
    public long getLastPositionTime() { return lastPositionTime; }
    public int getMatchedIndex() { return matchedIndex; }
    public void setMatchedIndex(int index) { this.matchedIndex = index; }
    public void setMatched(boolean matched) { this.matched = matched; }
    public void setStopPoint(int routePointIndex) { this.stopPoint = routePointIndex; }
    public void setStopInfo(String info) { this.stopInfo = info; }

    /** Moves the car; each new position is added to the track. Null forgets the position. */
    public synchronized void setCarPosition(LatLng position) {
        carPosition = position;
        if (position == null) {
            return;
        }
        // Updated for every non-null position, even one equal to the last.
        lastPositionTime = System.currentTimeMillis();
        // An identical repeat is not added, so a standing car uses no track slots.
        if (tracks.isEmpty() || !position.equals(tracks.get(tracks.size() - 1))) {
            tracks.add(position);
            // Over TRACK_SIZE the oldest goes: the 21st position drops the first.
            if (tracks.size() > TRACK_SIZE) {
                tracks.remove(0);
            }
        }
    }

    public synchronized List<LatLng> getTracks() {
        // A copy, so callers can iterate while positions keep arriving.
        return new ArrayList<>(tracks);
    }

    /** Forgets the route (not the car): the next drawn path is taken even with the same id. */
    public synchronized void clearRoute() {
        // Car position, bearing, tracks, toll cost, light count and remaining distance and time
        // are all left as they were.
        routePoints = new ArrayList<>();
        trafficSegments = new ArrayList<>();
        linkSegments = new ArrayList<>();
        backupRoutes = new ArrayList<>();
        pathId = -1;
        matchedIndex = -1;
        stopPoint = -1;
        stopInfo = null;
    }

    /** The upload's route type is the order type: 0 one passenger, 1 shared. */
    public int getRouteType() { return orderType; }

    /** 1 while the passenger is carried (state 3), 0 on the way to pick-up. */
    public int getNaviType() { return orderState == 3 ? 1 : 0; }

    /** 1 for a relay session (the next order is already known), else 0. */
    public int getSessionType() { return relayOrderInfo != null ? 1 : 0; }

    /** The car on the route as JSON text; null while the car's position is unknown. */
    public synchronized String getRoute() {
        // Null rather than a route without a position.
        if (carPosition == null) {
            return null;
        }
        try {
            JSONObject route = new JSONObject();
            route.put("pos", CommonUtils.formatLatLng(carPosition));
            route.put("dir", bearing);
            route.put("idx", matchedIndex);
            route.put("matched", matched ? 1 : 0);
            // Time of the last position, not of this call.
            route.put("time", lastPositionTime);
            // stopInfo may be null; JSONObject.put then leaves the key out.
            if (stopPoint >= 0) {
                route.put("stop", stopPoint);
                route.put("stopInfo", stopInfo);
            }
            return route.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
