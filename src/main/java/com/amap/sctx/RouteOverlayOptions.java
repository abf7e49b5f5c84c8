/*
 * Collects drawing and timing settings in one mutable object. Some setters return this for
 * chaining, and others are void. Getters return fields as stored, except the way-point start and
 * end getters, which fall back to the start and end icons. recycle drops every icon reference, and
 * clone makes a shallow copy, so a clone shares descriptors and the info window adapter with its
 * source.
 */
package com.amap.sctx;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;

/**
 * How the shared route is drawn and refreshed: icons, way-point markers, screen margins kept free
 * when zooming to the route, and the upload/refresh intervals of the driver position (ms).
 */
public class RouteOverlayOptions implements Cloneable {
    private BitmapDescriptor carIcon;
    private BitmapDescriptor startPointIcon;
    private BitmapDescriptor endPointIcon;
    private BitmapDescriptor startWayPointDescriptor;
    private BitmapDescriptor endWayPointDescriptor;
    private BitmapDescriptor normalWayPointDescriptor;
    /**
     * This class has no setter for the anchors, so the getters always return 0.5 and 1.0: centred
     * horizontally, with the bottom edge on the point.
     */
    private float wayPointAnchorX = 0.5f;
    private float wayPointAnchorY = 1.0f;
    private boolean wayPointVisible = true;
    private boolean drawPassedTrace = true;
    /**
     * By default the map zooms to the route automatically, but that zoom is not forced whenever
     * the route updates.
     */
    private boolean forceZoomToSpan = false;
    private boolean autoZoomToSpan = true;
    private boolean userLocationVisible = true;
    /**
     * Uploading the user's location is off until enabled.
     */
    private boolean userLocationUploadEnable = false;
    /**
     * All margins default to 0 pixels until margin is called.
     */
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * The defaults are 10 s between position uploads and 5 s for both the vehicle-data upload and
     * the refresh.
     */
    private int intervalUploadDriverPosition = 10000;
    private int intervalUploadDriverPositionByVDC = 5000;
    private int intervalRefreshDriverPosition = 5000;
    private AMap.InfoWindowAdapter infoWindowAdapter;

    public RouteOverlayOptions carIcon(BitmapDescriptor icon) { carIcon = icon; return this; }
    public RouteOverlayOptions startPointIcon(BitmapDescriptor icon) { startPointIcon = icon; return this; }
    public RouteOverlayOptions endPointIcon(BitmapDescriptor icon) { endPointIcon = icon; return this; }
    public BitmapDescriptor getCarIcon() { return carIcon; }
    public BitmapDescriptor getStartPointIcon() { return startPointIcon; }
    public BitmapDescriptor getEndPointIcon() { return endPointIcon; }

    /** Way-point markers fall back to the start/end icons until set. */
    public BitmapDescriptor getStartWayPointDescriptor() {
        // For example, with startWayPointDescriptor null and startPointIcon set, way-point starts
        // are drawn with startPointIcon.
        return startWayPointDescriptor != null ? startWayPointDescriptor : startPointIcon;
    }
    public BitmapDescriptor getEndWayPointDescriptor() {
        return endWayPointDescriptor != null ? endWayPointDescriptor : endPointIcon;
    }
    public BitmapDescriptor getNormalWayPointDescriptor() { return normalWayPointDescriptor; }
    public void setWayPointDescriptors(BitmapDescriptor start, BitmapDescriptor end, BitmapDescriptor normal) {
        // Passing null for start or end restores the fallback to the start or end icon.
        startWayPointDescriptor = start;
        endWayPointDescriptor = end;
        normalWayPointDescriptor = normal;
    }
    public float getWayPointAnchorX() { return wayPointAnchorX; }
    public float getWayPointAnchorY() { return wayPointAnchorY; }
    public boolean isWayPointVisible() { return wayPointVisible; }
    public void setWayPointVisible(boolean visible) { wayPointVisible = visible; }

    public RouteOverlayOptions drawPassedTrace(boolean draw) { drawPassedTrace = draw; return this; }
    public boolean isDrawPassedTrace() { return drawPassedTrace; }
    public RouteOverlayOptions forceZoomToSpanWhenRouteUpdate(boolean force) { forceZoomToSpan = force; return this; }
    public boolean isForceZoomToSpan() { return forceZoomToSpan; }
    public void setAutoZoomToSpanEnable(boolean enable) { autoZoomToSpan = enable; }
    public boolean isAutoZoomToSpanEnabled() { return autoZoomToSpan; }
    public void setUserLocationVisible(boolean visible) { userLocationVisible = visible; }
    public boolean isUserLocationVisible() { return userLocationVisible; }
    public void setUserLocationUploadEnable(boolean enable) { userLocationUploadEnable = enable; }
    public boolean isUserLocationUploadEnable() { return userLocationUploadEnable; }

    /** Pixels kept free at each screen edge when zooming to the route. */
    public RouteOverlayOptions margin(int left, int right, int top, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
        return this;
    }
    public int getMarginLeft() { return marginLeft; }
    public int getMarginRight() { return marginRight; }
    public int getMarginTop() { return marginTop; }
    public int getMarginBottom() { return marginBottom; }

    /** Milliseconds between driver position uploads; also used for the vehicle-data upload. */
    public RouteOverlayOptions intervalUploadDriverPosition(int millis) {
        intervalUploadDriverPosition = millis;
        // Both intervals are overwritten together; for example, intervalUploadDriverPosition(3000)
        // makes both getters return 3000, so the 5000 default holds only until this is called.
        intervalUploadDriverPositionByVDC = millis;
        return this;
    }
    public int getIntervalUploadDriverPosition() { return intervalUploadDriverPosition; }
    public int getIntervalUploadDriverPositionByVDC() { return intervalUploadDriverPositionByVDC; }
    public RouteOverlayOptions intervalForRefreshDriverPosition(int millis) {
        // The refresh interval is independent and is not changed by the upload setter.
        intervalRefreshDriverPosition = millis;
        return this;
    }
    public int getIntervalRefreshDriverPosition() { return intervalRefreshDriverPosition; }

    public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public AMap.InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    /** Drops the icons so their bitmaps can be freed. */
    public void recycle() {
        // Only icon references are cleared; the adapter, flags, margins and intervals keep their
        // values.
        carIcon = null;
        startPointIcon = null;
        endPointIcon = null;
        startWayPointDescriptor = null;
        endWayPointDescriptor = null;
        normalWayPointDescriptor = null;
    }

    @Override
    public RouteOverlayOptions clone() {
        try {
            // The copy is shallow: descriptors and the adapter are shared, not duplicated. The
            // catch cannot run, because this class implements Cloneable.
            return (RouteOverlayOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
