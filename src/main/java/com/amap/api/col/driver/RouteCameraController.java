package com.amap.api.col.driver;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws the order on the map and moves the camera: start and end markers, the route coloured by
 * traffic (overlay style 0) or in one colour (style 1), the part already driven in grey, the car,
 * the way points and the passenger's position. While following, the camera stays on the car;
 * otherwise it zooms to show the order when the route changes.
 */
public class RouteCameraController {
    private static final int[] TRAFFIC_COLORS = {
            Color.rgb(0x3B, 0x7C, 0xFF), Color.rgb(0x1A, 0xB3, 0x4E), Color.rgb(0xFF, 0xBA, 0x00),
            Color.rgb(0xF0, 0x3C, 0x3C), Color.rgb(0x99, 0x1C, 0x1C)};
    private static final int PASSED_COLOR = Color.rgb(0xB4, 0xB4, 0xB4);

    private final AMap map;
    private final RouteOverlayOptions options;
    /** The navigation view draws its own car. */
    private final boolean naviViewMode;
    /** Without it the destination is drawn as one of the way points. */
    private final boolean showEndMarker;
    private Marker startMarker;
    private Marker endMarker;
    private Marker carMarker;
    private Marker userMarker;
    private final List<Marker> wayMarkers = new ArrayList<>();
    private final List<Polyline> routeLines = new ArrayList<>();
    private Polyline passedLine;
    private List<LatLng> routePoints = new ArrayList<>();
    private List<RouteSegment> traffic = new ArrayList<>();
    private int[] margin = new int[4];
    private boolean autoZoom = true;
    private boolean forceZoom;
    private int overlayStyle;
    private boolean drawPassedTrace = true;
    private boolean userLocationHidden;
    private boolean follow;
    private int orderState;

    public RouteCameraController(Context context, AMap map, RouteOverlayOptions options, LatLng start, LatLng end,
                                 RouteFocusListener focusListener, boolean follow, boolean naviViewMode, boolean showEndMarker) {
        this.map = map;
        this.options = options != null ? options : new RouteOverlayOptions();
        this.follow = follow;
        this.naviViewMode = naviViewMode;
        this.showEndMarker = showEndMarker;
        this.autoZoom = this.options.isAutoZoomToSpanEnabled();
        this.forceZoom = this.options.isForceZoomToSpan();
        this.drawPassedTrace = this.options.isDrawPassedTrace();
        setMargin(this.options.getMarginLeft(), this.options.getMarginRight(), this.options.getMarginTop(), this.options.getMarginBottom());
        setStartPosition(start);
        setEndPosition(end);
    }

    public Marker getStartMarker() { return startMarker; }
    public Marker getEndMarker() { return endMarker; }
    public Marker getCarOverlay() { return carMarker; }

    public synchronized void setStartPosition(LatLng position) {
        startMarker = placeMarker(startMarker, position, options.getStartPointIcon(), 0.5f, 1f, 1);
        if (startMarker != null) {
            startMarker.setVisible(orderState < 3);
        }
    }

    public synchronized void setEndPosition(LatLng position) {
        endMarker = placeMarker(endMarker, showEndMarker ? position : null, options.getEndPointIcon(), 0.5f, 1f, 1);
    }

    public void setMargin(int left, int right, int top, int bottom) {
        margin = new int[]{left, right, top, bottom};
    }

    public void setAutoZoomToSpanEnable(boolean enable) { autoZoom = enable; }
    public void setForceZoomToSpan(boolean force) { forceZoom = force; }
    public void setDrawPassedTrace(boolean draw) { drawPassedTrace = draw; }
    public void startFollow() { follow = true; }
    public void stopFollow() { follow = false; }

    /** 0 colours the route by traffic, 1 draws it in one colour. */
    public synchronized void setOverlayStyle(int style) {
        overlayStyle = style;
        redrawRoute();
    }

    /** Start marker until the passenger is on board (state 3); the passenger's position only before. */
    public synchronized void setOrderState(int state) {
        orderState = state;
        if (startMarker != null) {
            startMarker.setVisible(state < 3);
        }
        if (state >= 3) {
            hideUserLocation();
        }
    }

    /**
     * Draws the route of the record: the route and the car, and, unless the car has just arrived
     * (animate), zooms to the order.
     */
    public synchronized void drawRoute(RouteCalculator route, boolean zoom, int waitingMode, boolean animate) {
        removeRoute();
        if (!(orderState == 2 && waitingMode == 2)) {
            routePoints = new ArrayList<>(route.getRoutePoints());
            updateTraffic(route.getTrafficSegments());
        }
        moveCar(route);
        if (zoom && !animate && (autoZoom || forceZoom)) {
            zoomToSpan();
        }
    }

    /** The car moved: moves its marker and the driven part; a following camera goes along. */
    public synchronized void updateCamera(RouteCalculator route, boolean zoom, int waitingMode, boolean animate,
                                          boolean force, int duration, boolean animateCamera) {
        moveCar(route);
        if (follow && route.getCarPosition() != null) {
            if (animateCamera && duration > 0) {
                map.animateCamera(CameraUpdateFactory.newLatLng(route.getCarPosition()));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLng(route.getCarPosition()));
            }
        } else if (zoom && !animate && (autoZoom || force)) {
            zoomToSpan();
        }
    }

    /** New traffic for the drawn route, redrawn in the overlay style. */
    public synchronized void updateTraffic(List<RouteSegment> segments) {
        traffic = segments != null ? segments : new ArrayList<RouteSegment>();
        redrawRoute();
    }

    private void redrawRoute() {
        removeLines();
        if (routePoints.size() < 2) {
            return;
        }
        if (overlayStyle == 1 || traffic.isEmpty()) {
            routeLines.add(map.addPolyline(new PolylineOptions().addAll(routePoints).color(TRAFFIC_COLORS[0]).width(12).zIndex(10)));
            return;
        }
        for (RouteSegment s : traffic) {
            int from = Math.max(0, s.startIndex);
            int to = Math.min(routePoints.size() - 1, s.endIndex);
            if (to > from) {
                int color = TRAFFIC_COLORS[s.status >= 0 && s.status < TRAFFIC_COLORS.length ? s.status : 0];
                routeLines.add(map.addPolyline(new PolylineOptions().addAll(routePoints.subList(from, to + 1)).color(color).width(12).zIndex(10)));
            }
        }
    }

    /** Markers of the way points not yet passed; icons by marker tag override the overlay's. */
    public synchronized void setWayPoints(List<StepItem> wayPoints, Map<String, BitmapDescriptor> icons) {
        for (Marker m : wayMarkers) {
            m.remove();
        }
        wayMarkers.clear();
        if (wayPoints == null || !options.isWayPointVisible()) {
            return;
        }
        for (StepItem item : wayPoints) {
            if (item == null || item.isPassed() || item.getPosition() == null) {
                continue;
            }
            BitmapDescriptor icon = icons != null ? icons.get(item.getMarkerTag()) : null;
            if (icon == null) {
                icon = item.getType() == 1 ? options.getStartWayPointDescriptor()
                        : item.getType() == 2 ? options.getEndWayPointDescriptor() : options.getNormalWayPointDescriptor();
            }
            Marker marker = placeMarker(null, item.getPosition(), icon, options.getWayPointAnchorX(), options.getWayPointAnchorY(), 100);
            marker.setObject(item.getMarkerTag());
            wayMarkers.add(marker);
        }
    }

    public synchronized void updateUserLocation(LatLng position) {
        if (userLocationHidden || !options.isUserLocationVisible()) {
            return;
        }
        userMarker = placeMarker(userMarker, position, null, 0.5f, 0.5f, 150);
    }

    public synchronized void hideUserLocation() {
        userLocationHidden = true;
        if (userMarker != null) {
            userMarker.remove();
            userMarker = null;
        }
    }

    /** Shows the start (while it matters), the end, the car and the route ahead, inside the margins. */
    public synchronized void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int count = 0;
        List<LatLng> points = new ArrayList<>(routePoints);
        if (startMarker != null && startMarker.isVisible()) {
            points.add(startMarker.getPosition());
        }
        if (endMarker != null) {
            points.add(endMarker.getPosition());
        }
        if (carMarker != null) {
            points.add(carMarker.getPosition());
        }
        for (LatLng p : points) {
            if (p != null) {
                builder.include(p);
                count++;
            }
        }
        if (count > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), margin[0], margin[1], margin[2], margin[3]));
        }
    }

    /** Takes the route off the map, keeping the markers. */
    public synchronized void removeRoute() {
        removeLines();
        if (passedLine != null) {
            passedLine.remove();
            passedLine = null;
        }
        routePoints = new ArrayList<>();
    }

    /** Ready for a new route. */
    public void resetRoute() {
        removeRoute();
    }

    /** The order is over: route, way points and passenger go, start, end and car stay. */
    public synchronized void clearOverlays() {
        removeRoute();
        setWayPoints(null, null);
        hideUserLocation();
    }

    public synchronized void destroy() {
        clearOverlays();
        for (Marker m : new Marker[]{startMarker, endMarker, carMarker}) {
            if (m != null) {
                m.remove();
            }
        }
        startMarker = null;
        endMarker = null;
        carMarker = null;
    }

    private void moveCar(RouteCalculator route) {
        LatLng car = route.getCarPosition();
        if (car == null || naviViewMode) {
            return;
        }
        carMarker = placeMarker(carMarker, car, options.getCarIcon(), 0.5f, 0.5f, 200);
        carMarker.setRotateAngle(route.getBearing());
        if (passedLine != null) {
            passedLine.remove();
            passedLine = null;
        }
        int matched = route.getMatchedIndex();
        if (drawPassedTrace && matched > 0 && matched < routePoints.size()) {
            List<LatLng> passed = new ArrayList<>(routePoints.subList(0, matched + 1));
            passed.add(car);
            passedLine = map.addPolyline(new PolylineOptions().addAll(passed).color(PASSED_COLOR).width(12).zIndex(11));
        }
    }

    private void removeLines() {
        for (Polyline line : routeLines) {
            line.remove();
        }
        routeLines.clear();
    }

    /** Moves the marker, adds it when missing, removes it for a null position. */
    private Marker placeMarker(Marker marker, LatLng position, BitmapDescriptor icon, float u, float v, int zIndex) {
        if (position == null) {
            if (marker != null) {
                marker.remove();
            }
            return null;
        }
        if (marker != null && !marker.isRemoved()) {
            marker.setPosition(position);
            return marker;
        }
        return map.addMarker(new MarkerOptions().position(position).icon(icon).anchor(u, v).zIndex(zIndex));
    }
}
