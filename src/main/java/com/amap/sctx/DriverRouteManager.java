package com.amap.sctx;

import android.content.Context;

import com.amap.api.col.driver.DriverRouteController;
import com.amap.api.col.driver.RouteConfig;
import com.amap.api.col.driver.StepItem;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.sctx.trace.SCTXTraceLocation;

import java.util.List;

/**
 * The driver side of route sharing for one order: draws the order and its route on the map,
 * calculates and follows the route, reports order, route and position to the server, and tells
 * the callback what happens. The work is done by DriverRouteController.
 * Order states: 0 none, 1 driving to pick-up, 2 waiting for the passenger, 3 carrying, 4 done.
 */
public class DriverRouteManager {

    /** What happens to the order's route. */
    public interface DriverRouteCallback {
        /** Errors and notices, with the codes of SCTXConfig.getErrorDetail. */
        void onError(int code, String detail);

        /** Remaining distance (m) and time (s) of the route. */
        void onRouteStatusChange(float traveledDistance, long traveledTime, int remainingDistance, int remainingTime);

        /**
         * Ids of the routes a successful calculation found.
         */
        void onCalculateRouteSuccess(int[] routeIds);

        void onCalculateRouteFailure();

        /**
         * The routes found; true when the driver still has to pick one (selectRoute), false to
         * start navigation on the current one.
         */
        boolean onSelectRoute(List<NaviPathInfo> routes);

        void onArrivePickUpPosition();

        void onArriveDestination();

        void onArriveWayPoint(StepItem wayPoint);
    }

    /** Told when the passenger's chosen route is taken; selectType 1 for the single best route. */
    public interface OnSelectRouteListener {
        void onSelectRouteId(String routeId, int selectType);
    }

    /** How the navigation screen opens. */
    public static class NaviParams {
        /**
         * Defaults: calculate the route, show traffic, use the built-in voice, show the exit
         * dialog and draw backup routes; the strategy view is off.
         */
        private boolean needCalculateRoute = true;
        private boolean trafficEnable = true;
        private boolean useInnerVoice = true;
        private boolean showRouteStrategyPreferenceView;
        private boolean showRouteStrategyChanged;
        private boolean showExitNaviDialog = true;
        private boolean drawBackUpOverlay = true;

        public NaviParams setNeedCalculateRoute(boolean need) { needCalculateRoute = need; return this; }
        public boolean isNeedCalculateRoute() { return needCalculateRoute; }
        public NaviParams setTrafficEnable(boolean enable) { trafficEnable = enable; return this; }
        public boolean isTrafficEnable() { return trafficEnable; }
        public NaviParams setUseInnerVoice(boolean use) { useInnerVoice = use; return this; }
        public boolean isUseInnerVoice() { return useInnerVoice; }

        public NaviParams setShowRouteStrategyPreferenceView(boolean show) {
            showRouteStrategyPreferenceView = show;
            // Records that the caller chose, so even an explicit false overrides what the mode
            // would pick.
            showRouteStrategyChanged = true;
            return this;
        }

        public boolean isShowRouteStrategyPreferenceView() { return showRouteStrategyPreferenceView; }
        /** Whether the caller set the strategy view; otherwise the mode decides. */
        public boolean isChangedShowRouteStrategyPreferenceViewStatus() { return showRouteStrategyChanged; }
        public NaviParams setShowExitNaviDialog(boolean show) { showExitNaviDialog = show; return this; }
        public boolean isShowExitNaviDialog() { return showExitNaviDialog; }
        public NaviParams setDrawBackUpOverlay(boolean draw) { drawBackUpOverlay = draw; return this; }
        public boolean isDrawBackUpOverlay() { return drawBackUpOverlay; }
    }

    /**
     * Every call is handed to the controller; the manager keeps no state of its own.
     */
    private final DriverRouteController controller;

    /**
     * For drawing the order on a plain map.
     */
    public DriverRouteManager(Context context, AMap map, RouteOverlayOptions options) {
        controller = new DriverRouteController(context, map, options);
    }

    /**
     * For drawing the order inside a navigation view.
     */
    public DriverRouteManager(Context context, SCTXNaviView naviView, RouteOverlayOptions options) {
        controller = new DriverRouteController(context, naviView, options);
    }

    /**
     * Sets the order; the overloads below differ only in how start, end and way points are given.
     * Exceptions come from the controller.
     */
    public void setOrderProperty(OrderProperty property) throws AMapException {
        controller.setOrderProperty(property);
    }

    /**
     * Start, end and way points given as POIs.
     */
    public void setOrderPropertyWithPois(OrderProperty property, Poi start, Poi end, List<Poi> wayPois) throws AMapException {
        controller.setOrderPropertyWithPois(property, start, end, wayPois);
    }

    /**
     * Start, end and way points given as coordinates.
     */
    public void setOrderPropertyWithPath(OrderProperty property, LatLng start, LatLng end, List<LatLng> wayPoints) throws AMapException {
        controller.setOrderPropertyWithPath(property, start, end, wayPoints);
    }

    /**
     * Only start and end, as coordinates, with no way points.
     */
    public void setOrderPropertyWithPoints(OrderProperty property, LatLng start, LatLng end) throws AMapException {
        controller.setOrderPropertyWithPoints(property, start, end);
    }

    public void setRouteConfig(RouteConfig config) { controller.setRouteConfig(config); }
    public void setMap(AMap map) { controller.setMap(map); }
    public void setNaviView(SCTXNaviView view) { controller.setNaviView(view); }
    /**
     * States 0 to 4 as in the class comment.
     */
    public void setOrderState(int state) { controller.setOrderState(state); }
    public int getOrderState() { return controller.getOrderState(); }
    /**
     * The order the driver takes next; may throw AMapException.
     */
    public void setRelayOrderInfo(SCTXRelayOrderInfo info) throws AMapException { controller.setRelayOrderInfo(info); }
    public void setWayPoints(List<WayPointInfo> wayPoints) { controller.setWayPoints(wayPoints); }
    public void removeWayPoint(LatLng position) { controller.removeWayPoint(position); }
    public List<LatLng> getWayPoints() { return controller.getWayPoints(); }
    public void changeUserStatus(String userId, int type) { controller.changeUserStatus(userId, type); }
    public void recalculateRoute() { controller.recalculateRoute(); }
    /**
     * Chooses one of the routes passed to onSelectRoute, by its id; the result comes from the
     * controller.
     */
    public boolean selectRoute(String routeId) { return controller.selectRoute(routeId); }
    public void setDriverRouteCallback(DriverRouteCallback callback) { controller.setRouteCallback(callback); }
    public void setOnSelectRouteListener(OnSelectRouteListener listener) { controller.setSelectRouteListener(listener); }
    public Marker getStartMarker() { return controller.getStartMarker(); }
    public Marker getEndMarker() { return controller.getEndMarker(); }
    /**
     * The car is a BasePointOverlay, not a Marker like the start and end.
     */
    public BasePointOverlay getCarMarker() { return controller.getOverlay(); }
    public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) { controller.setInfoWindowAdapter(adapter); }
    public void zoomToSpan() { controller.zoomToSpan(); }
    public void enableFollowMode() { controller.enableFollowMode(); }
    public void disableFollowMode() { controller.disableFollowMode(); }
    /** The navigation type startNavi uses: 1 real, 2 emulated. */
    public void setNaviMode(int mode) { controller.setNaviMode(mode); }
    public boolean canEnterNaviMode() { return controller.canEnterNaviMode(); }

    /** Opens the navigation screen for the current target of the order. */
    public void startNavi(Context context, INaviInfoCallback callback, NaviParams params) {
        // How the screen opens depends on params and on the mode set by setNaviMode.
        controller.launchNavi(context, callback, params);
    }

    public long getNaviStartTime() { return controller.getNaviStartTime(); }
    public void setNaviStartTime(long time) { controller.setNaviStartTime(time); }
    public void setCarHailingExtra(String extra) { controller.setCarHailingExtra(extra); }
    public void setHistoryPoints(List<SCTXTraceLocation> points) { controller.setHistoryPoints(points); }
    public void destroy() { controller.destroy(); }
}
