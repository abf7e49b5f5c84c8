package com.amap.api.col.driver;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

/** The navigation events that NaviEventForwarder passes on to the driver's route controller. */
public interface DriverNaviListener {
    void onGpsSignalWeak(boolean weak);

    /**
     * The route id is an int here, while CarHailingConfig keeps it as text.
     */
    void onSelectRouteId(int routeId);

    void onUpdateBackupPath(NaviPath[] paths);

    /** The current navigation path changed and has to be drawn again. */
    void onRerouteRequest();

    void onTrafficStatusUpdate();

    void onLocationChange(AMapNaviLocation location);

    void onEndEmulatorNavi();

    void onArriveDestination();

    /** A new route is being made after the driver left the route. */
    void onRoutePrepared();

    void onArrivedWayPoint();

    void onNaviInfoUpdate(NaviInfo info);

    void onCalculateRouteSuccess(AMapCalcRouteResult result);

    void onCalculateRouteFail(AMapCalcRouteResult result);
}
