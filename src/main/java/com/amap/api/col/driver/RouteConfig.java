/*
 * Holds one order's route settings as plain mutable fields with defaults, read back through
 * getters. Each setter stores its value unchecked and returns the same instance, so settings can
 * be chained, for example new RouteConfig().setArrivalRadius(30f).setWaitingMode(1). No call order
 * is needed. A config built with no setter calls keeps every default shown in the fields, with
 * margin left null.
 */
package com.amap.api.col.driver;

/**
 * How the driver's route controller works for one order. Distances in metres, intervals in ms.
 * Waiting mode (state 2): 0 keeps the pick-up route, 1 routes on to the destination and follows
 * the route the passenger chose, 2 removes the route.
 */
public class RouteConfig {
    private float arrivalRadius = 50f;
    private int rerouteDistance = 50;
    private int routeStrategy = 10;
    /**
     * 10000 ms, so by default one upload every 10 seconds.
     */
    private int uploadInterval = 10000;
    /**
     * Any int is stored; nothing limits it to the three documented modes.
     */
    private int waitingMode = 0;
    private int overlayStyle = 0;
    /**
     * Null until setMargin is called, so code reading getMargin must handle null. A RoutePadding
     * shared with other code cannot change under this config, because its fields are final.
     */
    private RoutePadding margin;
    private boolean autoRouteEnabled = true;
    private boolean autoZoomToSpanEnabled = true;
    private boolean carHailingMode = true;
    private boolean drawPassedTrace = true;
    private boolean forceZoomToSpan = false;
    private boolean multipleRouteNaviMode = true;
    /**
     * Off by default. Among the switches here, only forceZoomToSpan and vdcUploadEnabled also
     * start off.
     */
    private boolean passengerSelectRouteEnabled = false;
    private boolean userLocationVisible = true;
    private boolean vdcUploadEnabled = false;

    public float getArrivalRadius() { return arrivalRadius; }
    /**
     * Like every setter here, returns this for chaining and does no range check, so a zero or
     * negative radius is kept as given.
     */
    public RouteConfig setArrivalRadius(float radius) { arrivalRadius = radius; return this; }
    public int getRerouteDistance() { return rerouteDistance; }
    public RouteConfig setRerouteDistance(int distance) { rerouteDistance = distance; return this; }
    public int getRouteStrategy() { return routeStrategy; }
    public RouteConfig setRouteStrategy(int strategy) { routeStrategy = strategy; return this; }
    public int getUploadInterval() { return uploadInterval; }
    public RouteConfig setUploadInterval(int interval) { uploadInterval = interval; return this; }
    public int getWaitingMode() { return waitingMode; }
    public RouteConfig setWaitingMode(int mode) { waitingMode = mode; return this; }
    public int getOverlayStyle() { return overlayStyle; }
    public RouteConfig setOverlayStyle(int style) { overlayStyle = style; return this; }
    public RoutePadding getMargin() { return margin; }
    public RouteConfig setMargin(RoutePadding padding) { margin = padding; return this; }
    public boolean isAutoRouteEnabled() { return autoRouteEnabled; }
    public RouteConfig setAutoRouteEnabled(boolean enabled) { autoRouteEnabled = enabled; return this; }
    public boolean isAutoZoomToSpanEnabled() { return autoZoomToSpanEnabled; }
    public RouteConfig setAutoZoomToSpanEnabled(boolean enabled) { autoZoomToSpanEnabled = enabled; return this; }
    public boolean isCarHailingMode() { return carHailingMode; }
    public RouteConfig setCarHailingMode(boolean enabled) { carHailingMode = enabled; return this; }
    public boolean isDrawPassedTrace() { return drawPassedTrace; }
    public RouteConfig setDrawPassedTrace(boolean draw) { drawPassedTrace = draw; return this; }
    public boolean isForceZoomToSpan() { return forceZoomToSpan; }
    public RouteConfig setForceZoomToSpan(boolean force) { forceZoomToSpan = force; return this; }
    public boolean isMultipleRouteNaviMode() { return multipleRouteNaviMode; }
    public RouteConfig setMultipleRouteNaviMode(boolean enabled) { multipleRouteNaviMode = enabled; return this; }
    public boolean isPassengerSelectRouteEnabled() { return passengerSelectRouteEnabled; }
    public RouteConfig setPassengerSelectRouteEnabled(boolean enabled) { passengerSelectRouteEnabled = enabled; return this; }
    public boolean isUserLocationVisible() { return userLocationVisible; }
    public RouteConfig setUserLocationVisible(boolean visible) { userLocationVisible = visible; return this; }
    public boolean isVdcUploadEnabled() { return vdcUploadEnabled; }
    public RouteConfig setVdcUploadEnabled(boolean enabled) { vdcUploadEnabled = enabled; return this; }
}
