/*
 * Flattens the step polylines of a driving path into one point list at construction, then on
 * request draws it as a single line and puts start and end markers on the map. The map objects are
 * kept so that each add happens once, and removeFromMap takes them away so they can be added
 * again. Camera moves fit the ends and, optionally, the route points.
 */
package com.autonavi.business.sctx;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route preview: the driving path of a route search result (if any) as one line, and
 * markers at its start and end.
 */
public class DrivingRouteOverlay {
    private static final int ROUTE_COLOR = Color.parseColor("#3B7CFF");
    private static final float ROUTE_WIDTH = 18f;

    private final AMap mMap;
    private final LatLng mStart;
    private final LatLng mEnd;
    private final Bitmap mStartBitmap;
    private final Bitmap mEndBitmap;
    private final List<LatLng> mRoutePoints = new ArrayList<>();
    private Polyline mRouteLine;
    private Marker mStartMarker;
    private Marker mEndMarker;

    /**
     * @param path the searched route, or null to show only the two ends
     */
    public DrivingRouteOverlay(AMap map, DrivePath path, LatLng start, LatLng end, Bitmap startBitmap, Bitmap endBitmap) {
        mMap = map;
        mStart = start;
        mEnd = end;
        mStartBitmap = startBitmap;
        mEndBitmap = endBitmap;
        // A null path or step list leaves the point list empty; steps without a polyline are
        // skipped, and the steps' points are joined in order.
        if (path != null && path.getSteps() != null) {
            for (DriveStep step : path.getSteps()) {
                if (step.getPolyline() != null) {
                    for (LatLonPoint p : step.getPolyline()) {
                        mRoutePoints.add(new LatLng(p.getLatitude(), p.getLongitude()));
                    }
                }
            }
        }
    }

    /**
     * Draws the route line; nothing without a path.
     */
    public void addToMap() {
        // A line needs at least two points, and an existing line is not drawn twice.
        if (mRouteLine == null && mRoutePoints.size() >= 2) {
            mRouteLine = mMap.addPolyline(new PolylineOptions().addAll(mRoutePoints).color(ROUTE_COLOR).width(ROUTE_WIDTH));
        }
    }

    public void showStartEndPoint() {
        // Each end is drawn once and only when given; z-index 10 puts the markers over overlays
        // with a lower z-index.
        if (mStartMarker == null && mStart != null) {
            mStartMarker = mMap.addMarker(new MarkerOptions().position(mStart)
                    .icon(BitmapDescriptorFactory.fromBitmap(mStartBitmap)).zIndex(10));
        }
        if (mEndMarker == null && mEnd != null) {
            mEndMarker = mMap.addMarker(new MarkerOptions().position(mEnd)
                    .icon(BitmapDescriptorFactory.fromBitmap(mEndBitmap)).zIndex(10));
        }
    }

    public void removeFromMap() {
        if (mRouteLine != null) {
            mRouteLine.remove();
            // Fields are cleared so a later add can draw the objects again.
            mRouteLine = null;
        }
        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
            mEndMarker = null;
        }
    }

    /**
     * Moves the camera so that the ends and the whole route fit the screen inside the margins
     * (pixels).
     */
    public void zoomToSpan(int left, int top, int right, int bottom) {
        zoom(mRoutePoints, left, top, right, bottom);
    }

    /**
     * Like zoomToSpan, but fits only the two ends.
     */
    public void zoomToSpanWithoutBounds(int left, int top, int right, int bottom) {
        // An empty list leaves only the two ends in the bounds.
        zoom(new ArrayList<LatLng>(), left, top, right, bottom);
    }

    private void zoom(List<LatLng> points, int left, int top, int right, int bottom) {
        LatLngBounds.Builder builder = LatLngBounds.builder().include(mStart).include(mEnd);
        for (LatLng p : points) {
            builder.include(p);
        }
        // With no end and no route point there is nothing to fit, so the camera stays put.
        if (mStart == null && mEnd == null && points.isEmpty()) {
            return;
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), left, right, top, bottom));
    }
}
