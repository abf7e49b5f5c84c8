package com.amap.api.col.driver;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.sctx.WayPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The way points of the driver's order in route order, and how far each one still is. setPath
 * ties each way point to the route point where its leg ends, updateStep then works out the
 * remaining distance and time to every stop not yet passed.
 */
public class DriverTrack {
    /**
     * Kept in route order, with every read and write under this object's lock. The position in
     * this list is the way point index used for passengers.
     */
    private final List<StepItem> wayPoints = new ArrayList<>();
    /**
     * Keyed by StepItem marker tag. Filled only by updateWayPoints and emptied by every clear.
     */
    private final Map<String, BitmapDescriptor> markerIcons = new HashMap<>();
    /** Per step of the current path, the index of its last route point. */
    private int[] stepEndIndex = new int[0];

    /** The live list: removing from it removes the way point. */
    public synchronized List<StepItem> getWayPoints() {
        return wayPoints;
    }

    /** The way points to route through. */
    public synchronized List<StepItem> getRouteWayPoints() {
        return new ArrayList<>(wayPoints);
    }

    /** The way points as uploaded with the order. */
    public synchronized List<StepItem> getSteps() {
        return new ArrayList<>(wayPoints);
    }

    /** The stops still ahead, nearest first. */
    public synchronized List<StepItem> getStepItems() {
        List<StepItem> ahead = new ArrayList<>();
        for (StepItem item : wayPoints) {
            if (!item.isPassed()) {
                ahead.add(item);
            }
        }
        return ahead;
    }

    public synchronized StepItem getNextWayPoint() {
        List<StepItem> ahead = getStepItems();
        // Null when every way point is passed or there are none.
        return ahead.isEmpty() ? null : ahead.get(0);
    }

    public synchronized int getWayPointCount() {
        return wayPoints.size();
    }

    public synchronized boolean containsWayPoint(StepItem item) {
        return wayPoints.contains(item);
    }

    public synchronized List<LatLng> getWayPointPositions() {
        List<LatLng> positions = new ArrayList<>();
        for (StepItem item : wayPoints) {
            positions.add(item.getPosition());
        }
        return positions;
    }

    /** The way points as pushed by the passenger side; see setPoints. */
    public List<LatLng> getPoints() {
        return getWayPointPositions();
    }

    public void setPoints(List<LatLng> points) {
        setWayLatLngs(points);
    }

    public synchronized void setWayLatLngs(List<LatLng> points) {
        // Replaces all way points and also drops the custom marker icons.
        clear();
        if (points != null) {
            for (LatLng p : points) {
                if (p != null) {
                    // Null entries are skipped, so the result can be shorter than the input.
                    wayPoints.add(new StepItem(p, null, null, 0));
                }
            }
        }
    }

    public synchronized void setWayPois(List<Poi> pois) {
        clear();
        if (pois != null) {
            for (Poi poi : pois) {
                if (poi != null && poi.getCoordinate() != null) {
                    wayPoints.add(new StepItem(poi.getCoordinate(), poi.getPoiId(), null, 0));
                }
            }
        }
    }

    public synchronized boolean removeWayPoint(LatLng position) {
        for (int i = 0; i < wayPoints.size(); i++) {
            // Only the first matching way point is removed.
            if (CommonUtils.isSamePoint(wayPoints.get(i).getPosition(), position)) {
                wayPoints.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        wayPoints.clear();
        markerIcons.clear();
    }

    /** Custom way point icons by marker tag. */
    public synchronized Map<String, BitmapDescriptor> getMarkerExtras() {
        // A copy, so changes by the caller do not reach the stored icons.
        return new HashMap<>(markerIcons);
    }

    /**
     * The stops of a shared order. Rebuilds the passengers of the session (their pick-up and
     * drop-off points and where those sit among the way points), the order's own start and end
     * stops, and the way point markers.
     */
    public synchronized void updateWayPoints(List<WayPointInfo> infos, DriverSessionState session, RouteCameraController overlay) {
        clear();
        Map<String, PassengerStatus> passengers = new HashMap<>();
        List<PassengerStatus> order = new ArrayList<>();
        // infos must not be null. Entries that are null or have no position are skipped and take
        // no index.
        for (WayPointInfo info : infos) {
            if (info == null || info.getPosition() == null) {
                continue;
            }
            StepItem item = new StepItem(info.getPosition(), info.getPoiId(), info.getUserId(), info.getType());
            item.setState(info.getState());
            // State 2 marks a stop the car has already passed.
            item.setPassed(info.getState() == 2);
            // Read before the add, so it is this stop's position in wayPoints.
            int index = wayPoints.size();
            wayPoints.add(item);
            if (info.getStyle() != null && info.getStyle().isValid()) {
                markerIcons.put(item.getMarkerTag(), info.getStyle().getIcon());
            }
            // Stops without a user id are all grouped under the key "".
            String userId = info.getUserId() == null ? "" : info.getUserId();
            PassengerStatus passenger = passengers.get(userId);
            if (info.getType() == WayPointInfo.TYPE_PICK_UP) {
                passenger = new PassengerStatus(userId, info.getPosition(), null);
                passenger.setStartWayPointIndex(index);
                passengers.put(userId, passenger);
                order.add(passenger);
            } else {
                // A drop-off with no pick-up earlier in the list starts and ends at the drop-off
                // itself, with order status 1.
                LatLng start = passenger != null ? passenger.getStartPoint() : info.getPosition();
                PassengerStatus done = new PassengerStatus(userId, start, info.getPosition());
                // a passenger already on board has no pick-up stop left
                done.setStartWayPointIndex(passenger != null ? passenger.getStartWayPointIndex() : index);
                done.setEndWayPointIndex(index);
                done.setOrderStatus(passenger != null ? 0 : 1);
                if (passenger != null) {
                    // The pick-up-only entry is replaced, so each passenger appears once, at the
                    // place of their drop-off.
                    order.remove(passenger);
                }
                passengers.put(userId, done);
                order.add(done);
            }
        }
        session.stops.clear();
        for (PassengerStatus p : order) {
            // A passenger with no drop-off yet ends at the pick-up index.
            if (p.getEndWayPointIndex() < 0) {
                p.setEndWayPointIndex(p.getStartWayPointIndex());
            }
            session.stops.add(p);
        }
        if (session.startPoi != null) {
            // startPoi is used as is, so it must have a coordinate.
            session.pickupTrackPoint = new StepItem(session.startPoi.getCoordinate(), session.startPoi.getPoiId(), null, WayPointInfo.TYPE_PICK_UP);
        }
        if (session.endPoi != null) {
            session.destTrackPoint = new StepItem(session.endPoi.getCoordinate(), session.endPoi.getPoiId(), null, WayPointInfo.TYPE_DROP_OFF);
        }
        if (overlay != null) {
            // The overlay gets the live list and a copy of the icons.
            overlay.setWayPoints(wayPoints, getMarkerExtras());
        }
    }

    /**
     * A new path: wayPointIndex gives, for each way point the path runs through, the route point
     * where its leg ends (null when the path has none).
     */
    public synchronized void setPath(AMapNaviPath path, int[] wayPointIndex) {
        List<AMapNaviStep> steps = path != null ? path.getSteps() : null;
        // Without a path or steps this is empty, and stepOf then returns -1.
        stepEndIndex = new int[steps == null ? 0 : steps.size()];
        int points = 0;
        for (int i = 0; i < stepEndIndex.length; i++) {
            int stepPoints = 0;
            for (int l = 0; l < steps.get(i).getLinks().size(); l++) {
                // Neighbouring links share their end point, so each link adds coords - 1 points
                // and only the very first point is counted once, in step 0. E.g. step 0 with links
                // of 3 and 4 coords covers 1 + 2 + 3 = 6 points and ends at index 5; a step 1 with
                // one link of 5 coords ends at index 9.
                stepPoints += steps.get(i).getLinks().get(l).getCoords().size() - 1;
            }
            points += stepPoints + (i == 0 ? 1 : 0);
            stepEndIndex[i] = points - 1;
        }
        if (wayPointIndex == null) {
            return;
        }
        // An index array as long as the list maps one to one. Otherwise it is taken to cover only
        // the stops not yet passed, in order.
        List<StepItem> targets = wayPointIndex.length == wayPoints.size() ? wayPoints : getStepItems();
        for (int i = 0; i < targets.size() && i < wayPointIndex.length; i++) {
            StepItem item = targets.get(i);
            int last = stepOf(wayPointIndex[i]);
            int length = 0;
            int time = 0;
            // Sums every step up to and including the way point's step, so the totals run to the
            // end of that step. When stepOf returns -1 the loop never reads steps.
            for (int s = 0; s <= last && s < steps.size(); s++) {
                length += steps.get(s).getLength();
                time += steps.get(s).getTime();
            }
            item.setEndIndex(wayPointIndex[i]);
            item.setTotalLength(length);
            item.setTotalTime(time);
        }
    }

    /**
     * The car is in step stepIndex with retainTime (s) and retainDistance (m) left in it: sets the
     * remaining distance and time of each stop ahead.
     */
    public synchronized void updateStep(AMapNavi navi, int stepIndex, int retainTime, int retainDistance) {
        AMapNaviPath path = navi != null ? navi.getNaviPath() : null;
        if (path == null || path.getSteps() == null) {
            return;
        }
        List<AMapNaviStep> steps = path.getSteps();
        for (StepItem item : getStepItems()) {
            // Stops that setPath never tied to a route point (end index below zero) keep their old
            // values.
            if (item.getEndIndex() < 0) {
                continue;
            }
            int last = stepOf(item.getEndIndex());
            // A stop whose step lies behind the car gets 0. Otherwise the count starts with what
            // is left of the current step, e.g. 400 m left in step 3 with the stop in step 5 gives
            // 400 plus the lengths of steps 4 and 5.
            int distance = last < stepIndex ? 0 : retainDistance;
            int time = last < stepIndex ? 0 : retainTime;
            for (int s = stepIndex + 1; s <= last && s < steps.size(); s++) {
                distance += steps.get(s).getLength();
                time += steps.get(s).getTime();
            }
            item.setRemainingDistance(distance);
            item.setRemainingTime(time);
        }
    }

    /** The step that holds the route point. */
    private int stepOf(int routePointIndex) {
        // Returns the first step whose last point is at or after the index. An index past the end
        // maps to the last step, and no steps gives -1.
        for (int i = 0; i < stepEndIndex.length; i++) {
            if (routePointIndex <= stepEndIndex[i]) {
                return i;
            }
        }
        return stepEndIndex.length - 1;
    }
}
