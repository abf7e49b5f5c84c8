/*
 * Adapts AMapNavi navigation callbacks to a DriverNaviListener. The constructor registers the
 * instance with the given AMapNavi, and removeListener unregisters it. Each callback that has a
 * body passes its event on to the listener after a null check. Several events are renamed on the
 * way: a recomputed navigation path becomes a reroute request, and a yaw recalculation becomes a
 * route-prepared event. Callbacks with empty bodies end the event here. Besides the two
 * references, the only state is the order id, which is used just to tag the error log written when
 * route calculation fails.
 */
package com.amap.api.col.driver;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.OrderProperty;

/**
 * 高德 {@link MyNaviListener} 的事件转发器。
 * 把 SDK 回调统一转译成 {@link DriverNaviListener} 的事件。
 */
public final class NaviEventForwarder implements MyNaviListener {
    /**
     * May be null. Every forwarding method checks it, so a forwarder built without a listener
     * still writes the route-failure log but delivers nothing.
     */
    private DriverNaviListener listener;
    /**
     * Kept so that removeListener can unregister the same instance the constructor registered.
     */
    private AMapNavi navi;

    /**
     * Starts empty so the failure log has a tag even before updateOrderId is first called.
     */
    private String orderId = "";

    public NaviEventForwarder(AMapNavi navi, DriverNaviListener listener) {
        this.listener = listener;
        this.navi = navi;
        // Registration happens here, so callbacks can arrive as soon as the object exists. A null
        // navi leaves it unregistered, and removeListener then does nothing.
        if (this.navi != null) {
            this.navi.addAMapNaviListener(this);
        }
    }

    public final void updateOrderId(OrderProperty orderProperty) {
        // A null property resets the tag to empty instead of keeping the previous order's id.
        if (null != orderProperty) {
            this.orderId = orderProperty.getOrderId();
        } else {
            this.orderId = "";
        }
    }

    @Override
    public final void onInnerNaviInfoUpdate(InnerNaviInfo innerNaviInfo) {
    }

    @Override
    public final void onGpsSignalWeak(boolean isGpsSignalWeak) {
        if (null != listener) {
            listener.onGpsSignalWeak(isGpsSignalWeak);
        }
    }

    @Override
    public final void onStopNavi() {
    }

    @Override
    public final void onSelectRouteId(int routeId) {
        if (null != listener) {
            listener.onSelectRouteId(routeId);
        }
    }

    @Override
    public final void updateBackupPath(NaviPath[] backUpPaths) {
        if (null != listener) {
            listener.onUpdateBackupPath(backUpPaths);
        }
    }

    @Override
    public final void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfoArr) {
    }

    @Override
    public final void onUpdateTmcStatus(NaviCongestionInfo naviCongestionInfo) {
    }

    @Override
    public final void onSuggestChangePath(long l, long l1, int i, String s) {
    }

    /**
     * The SDK's path-updated signal reaches the listener under the name onRerouteRequest.
     */
    @Override
    public final void onUpdateNaviPath() {
        if (null != listener) {
            listener.onRerouteRequest();
        }
    }

    @Override
    public final void onUpdateGpsSignalStrength(int strength) {
    }

    @Override
    public final void onInitNaviFailure() {
    }

    @Override
    public final void onInitNaviSuccess() {
    }

    @Override
    public final void onStartNavi(int naviType) {
    }

    @Override
    public final void onTrafficStatusUpdate() {
        if (null != listener) {
            listener.onTrafficStatusUpdate();
        }
    }

    @Override
    public final void onLocationChange(AMapNaviLocation naviLocation) {
        if (null != listener) {
            listener.onLocationChange(naviLocation);
        }
    }

    @Override
    public final void onGetNavigationText(int i, String s) {
    }

    @Override
    public final void onGetNavigationText(String s) {
    }

    @Override
    public final void onEndEmulatorNavi() {
        if (null != listener) {
            listener.onEndEmulatorNavi();
        }
    }

    @Override
    public final void onArriveDestination() {
        if (null != listener) {
            listener.onArriveDestination();
        }
    }

    /**
     * The int-code overload is left empty. Failures reach the listener only through the
     * AMapCalcRouteResult overload further down.
     */
    @Override
    public final void onCalculateRouteFailure(int i) {
    }

    /**
     * A recalculation caused by leaving the route is reported as onRoutePrepared. The traffic-jam
     * recalculation just below has no body and produces no event.
     */
    @Override
    public final void onReCalculateRouteForYaw() {
        if (null != listener) {
            listener.onRoutePrepared();
        }
    }

    @Override
    public final void onReCalculateRouteForTrafficJam() {
    }

    /**
     * The waypoint index is dropped, so the listener learns only that some waypoint was reached.
     */
    @Override
    public final void onArrivedWayPoint(int wayPointIndex) {
        if (null != listener) {
            listener.onArrivedWayPoint();
        }
    }

    @Override
    public final void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public final void onNaviInfoUpdate(NaviInfo naviInfo) {
        if (null != listener) {
            listener.onNaviInfoUpdate(naviInfo);
        }
    }

    @Override
    public final void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfo) {
    }

    @Override
    public final void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo2, int i) {
    }

    @Override
    public final void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
    }

    @Override
    public final void showCross(AMapNaviCross aMapNaviCross) {
    }

    @Override
    public final void hideCross() {
    }

    @Override
    public final void showModeCross(AMapModelCross aMapModelCross) {
    }

    @Override
    public final void hideModeCross() {
    }

    @Override
    public final void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public final void showLaneInfo(AMapLaneInfo laneInfo) {
    }

    @Override
    public final void hideLaneInfo() {
    }

    /**
     * The route-id array overload stays empty. The listener hears of success only through the
     * AMapCalcRouteResult overload.
     */
    @Override
    public final void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public final void notifyParallelRoad(int parallelRoadType) {
    }

    @Override
    public final void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
    }

    @Override
    public final void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfoArr) {
    }

    @Override
    public final void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public final void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public final void onPlayRing(int i) {
    }

    @Override
    public final void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        if (null != listener) {
            listener.onCalculateRouteSuccess(aMapCalcRouteResult);
        }
    }

    @Override
    public final void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // The text records the calculation type, error code and error detail inside braces. It is
        // logged before the listener check, so the failure is recorded even when no listener is
        // set.
        StringBuilder sb = new StringBuilder();
        sb.append("算路失败!");
        sb.append("错误信息：{");
        sb.append("type:").append(aMapCalcRouteResult.getCalcRouteType()).append(",");
        sb.append("errorCode:").append(aMapCalcRouteResult.getErrorCode()).append(",");
        sb.append("errorDetail:").append(aMapCalcRouteResult.getErrorDetail()).append("}");
        // The log entry is tagged with the order id most recently given to updateOrderId.
        TxLogger.error(true, orderId, sb.toString());

        if (null != listener) {
            listener.onCalculateRouteFail(aMapCalcRouteResult);
        }
    }

    @Override
    public final void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
    }

    /**
     * Unregisters from the AMapNavi that the constructor registered with. Until this is called,
     * that AMapNavi keeps a reference to this object and keeps calling it.
     */
    public final void removeListener() {
        if (navi != null) {
            navi.removeAMapNaviListener(this);
        }
    }
}
