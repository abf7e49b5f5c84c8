/*
 * Holds the mutable fields of one driver order session. DriverResponseHandler reads and writes
 * these fields directly on its own thread, so a field changed there is seen by every holder of
 * this object.
 */
package com.amap.api.col.driver;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.OrderProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机端订单会话状态
 */
public final class DriverSessionState {
    public OrderProperty orderProperty;
    public String logTag;

    /**
     * The response handler compares this with 1, 2 and 3: route choices are restored only from 2
     * on, start point changes count in 1 and end point changes count in 3.
     */
    public int state = 0;
    public int previousState = 0;
    public int syncMode = 0;

    public Poi startPoi;
    public Poi endPoi;
    public LatLng lastLatLng = null;
    public boolean routeLocked = false;
    public boolean hasPendingUpload = false;
    public long lastActionTime = 0;
    public boolean navigating = false;
    public boolean paused = false;

    /**
     * After each upload result it is reset to the overlay's interval, or set to 60000 once
     * uploadFailCount reaches 10.
     */
    public int uploadIntervalMs = 10000;
    public long lastUploadTime = 0;
    public long sessionStartTime;
    public long lastPointUpdateTime;
    public long lastStatusTime = 0;

    public LatLng lastDriverPosition;
    public long lastTrackTime = 0;
    public StepItem pickupTrackPoint;
    public StepItem destTrackPoint;
    public long lastRouteTrackTime = 0;
    public int uploadFailCount = 0;
    public boolean animate = false;
    public boolean followCamera = false;
    public boolean showRoute = true;
    /**
     * Passed as the last argument when route data is pushed to the navigator.
     */
    public int retryLimit = 10;
    public int mode = 1;
    public boolean enabled = true;
    public boolean userLocated = false;
    public boolean userLocationVisible = false;
    public boolean routeRecovering = false;
    /**
     * Set after an accepted route query result, and when waypoints or a changed destination
     * prevent restoring the passenger's route.
     */
    public boolean routeRecalcNeeded = false;
    public boolean endPointChanged = false;
    public boolean autoZoom = true;
    public boolean isOffline = false;
    public List<PassengerStatus> stops = new ArrayList<>();
    public CarHailingConfig carHailingConfig = null;
    public boolean enableUpload = true;
}
