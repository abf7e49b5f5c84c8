/*
 * Bridges one order between the script layer and the route-sharing SDK. App order states and order
 * points are translated into SDK calls, and SDK events such as route progress, arrival, errors and
 * route calculation become JSON messages for the callbacks the script registered. One RouteConfig
 * object is kept and handed to the SDK again after each change, so margins, arrival radius and
 * multi-route mode build up together. A main-thread handler runs two repeating tasks, the
 * automatic route preview and the waiting-time count, and destroy cancels both. Navigation may
 * pass through a declaration page before openNavi, and the enter and exit hooks keep mInNavi and
 * mNaviPage in step.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.col.driver.RouteConfig;
import com.amap.api.col.driver.RoutePadding;
import com.amap.api.col.driver.StepItem;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.WayPointInfo;
import com.autonavi.business.tts.PlaySoundUtils;
import com.autonavi.common.Callback;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.context.IJsPage;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The order a script started with sctx.initOrder, on the map of its page. The route-sharing SDK
 * (com.amap.sctx.DriverRouteManager) draws the order, calculates and follows its route and opens
 * the navigation page; what happens goes back to the script through the callbacks registered on
 * the "sctx" module. The app's order states map onto the SDK's: before pick-up 0, driving to the
 * pick-up (also for booked orders) 1, waiting 2, carrying 3, service done and later 4.
 * It is also the host of the navigation page's custom views (AjxNaviInfoCallback).
 */
public class DriverRouteManager extends AbstractBaseOrderStateChangeListener
        implements com.amap.sctx.DriverRouteManager.DriverRouteCallback {
    /** Set once the driver agreed to the navigation declaration (NaviDeclarePage). */
    static final String PREF_NAVI_DECLARED = "sctx_navi_declared";
    /**
     * SDK state for a driver waiting at the pick-up; the countdown keeps running only while the
     * SDK reports this state.
     */
    private static final int SDK_STATE_WAITING = 2;
    /**
     * Error code for a weak GPS signal; onError sends it to the GPS callback instead of the shared
     * error event.
     */
    private static final int ERROR_GPS_WEAK = 4001;

    private final com.amap.sctx.DriverRouteManager mRouteManager;
    /**
     * One config for the whole order, changed by the margin, arrival radius and multi-route
     * setters and handed to the SDK again after each, so every call keeps the earlier settings.
     */
    private final RouteConfig mRouteConfig = new RouteConfig();
    /**
     * Bound to the main looper, so the preview and countdown tasks run on the UI thread; destroy
     * clears everything posted here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private JsFunctionCallback mOrderStatusCallback;
    private JsFunctionCallback mGpsWeakCallback;
    private JsFunctionCallback mRouteChangeCallback;
    private JsFunctionCallback mNaviInfoCallback;
    private JsFunctionCallback mCalculateRouteListener;
    private JsFunctionCallback mViaEtaCallback;
    /**
     * Kept from startNavi so that openNavi, which may run later from the declaration page, still
     * has the route data and both callbacks.
     */
    private String mNaviParam;
    private JsFunctionCallback mNaviActionCallback;
    private Callback mNaviStateCallback;
    /**
     * Non-null only from openNavi until onExitNaviPage; the custom-view setters below do nothing
     * outside that span.
     */
    private AjxNaviInfoCallback mNaviPage;
    /**
     * True between onEnterNaviPage and onExitNaviPage; onDriverArrive restarts the countdown only
     * while it is set.
     */
    private boolean mInNavi;
    /**
     * Set by the script before navigation closes, reported once in the exitNavi event, then reset
     * to false.
     */
    private boolean mCancelOrder;
    /**
     * -1 until autoRoutePreview runs; the task below reads it each time it reposts itself.
     */
    private int mAutoPreviewInterval = -1;

    private final Runnable mAutoPreview = new Runnable() {
        @Override
        public void run() {
            mRouteManager.zoomToSpan();
            // Reposts with the current interval, so zooms repeat until autoRoutePreview or destroy
            // removes the task.
            mHandler.postDelayed(this, mAutoPreviewInterval);
        }
    };

    /** While the navigation page shows a waiting order, the seconds since the driver arrived. */
    private final Runnable mCountdown = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the SDK leaves the waiting state or no arrival time
            // is known. Example: an arrival 90,500 ms ago sends waitTime 90, because the division
            // truncates.
            if (driverArriveTime > 0 && mRouteManager.getOrderState() == SDK_STATE_WAITING) {
                send(mNaviInfoCallback, "waitTime", (System.currentTimeMillis() - driverArriveTime) / 1000);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * mContext, mOverlayOptions and the order fields come from the superclass, which receives
     * orderJson. The SDK gets its callback and config before the state and points, and the order
     * registers as a listener for its id only once it is fully set up.
     */
    public DriverRouteManager(IAjxContext ajxContext, AMap map, String orderJson) {
        super(ajxContext, map, true, orderJson);
        mRouteManager = new com.amap.sctx.DriverRouteManager(mContext, map, mOverlayOptions);
        mRouteManager.setDriverRouteCallback(this);
        mRouteManager.setRouteConfig(mRouteConfig);
        mRouteManager.setOrderState(toSdkState(mOrderState));
        setOrderPoints();
        OrderStateListenerManager.getInstance().addListener(mOrderId, this);
    }

    /**
     * Checks from the highest state down, so the first threshold reached wins: a state at or above
     * ORDER_STATE_WAITING but below ORDER_STATE_START_SERVICE maps to 2, and anything below
     * ORDER_STATE_PICKUP maps to 0.
     */
    static int toSdkState(int state) {
        if (state >= ORDER_STATE_SERVICE_DONE) {
            return 4;
        } else if (state >= ORDER_STATE_START_SERVICE) {
            return 3;
        } else if (state >= ORDER_STATE_WAITING) {
            return SDK_STATE_WAITING;
        }
        return state >= ORDER_STATE_PICKUP ? 1 : 0;
    }

    /** Hands the order's points to the SDK: pick-up, end and via, or the passengers of a shared car. */
    private void setOrderPoints() {
        try {
            // A single order sends pick-up, end and at most one via point through the path call.
            if (!mIsCarSharingOrder) {
                List<LatLng> ways = new ArrayList<>();
                if (mMidPos != null) {
                    ways.add(mMidPos);
                }
                mRouteManager.setOrderPropertyWithPath(mOrderProperty, mPickUpPos, mEndPos, ways);
                return;
            }
            // For a shared car, start is the first pick-up and end the last drop-off in list
            // order, while every stop also goes in as a waypoint tagged with its passenger's order
            // id. Example: A(pick a1, drop a2), B(pick b1, drop b2) gives start a1, end b2 and
            // waypoints a1, a2, b1, b2.
            List<WayPointInfo> ways = new ArrayList<>();
            LatLng start = null;
            LatLng end = null;
            for (CarPoolingOrder order : mSubCarPoolingOrders) {
                if (order.pickUpPos != null) {
                    ways.add(new WayPointInfo(WayPointInfo.TYPE_PICK_UP, order.orderId, order.pickUpPos));
                    start = start == null ? order.pickUpPos : start;
                }
                if (order.endPos != null) {
                    ways.add(new WayPointInfo(WayPointInfo.TYPE_DROP_OFF, order.orderId, order.endPos));
                    end = order.endPos;
                }
            }
            mRouteManager.setOrderPropertyWithPath(mOrderProperty, start, end, null);
            mRouteManager.setWayPoints(ways);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless both lat and lon are above zero; a missing key reads as NaN, which fails
     * the test, so absent or zero coordinates count as no position.
     */
    private static LatLng position(JSONObject json) {
        if (json == null || !(json.optDouble("lat") > 0.0 && json.optDouble("lon") > 0.0)) {
            return null;
        }
        return new LatLng(json.optDouble("lat"), json.optDouble("lon"));
    }

    /** The passengers of a shared car: "passengersWay" [{orderId, pickUpPos, endPos}]. */
    @Override
    public void updateSubOrder(JSONObject orderJson) {
        // A missing array yields an empty passenger list; entries that are not objects are
        // skipped, and a stop without a valid position stays null and is left out by
        // setOrderPoints.
        JSONArray ways = orderJson.optJSONArray("passengersWay");
        ArrayList<CarPoolingOrder> orders = new ArrayList<>();
        for (int i = 0; ways != null && i < ways.length(); i++) {
            JSONObject way = ways.optJSONObject(i);
            if (way != null) {
                orders.add(new CarPoolingOrder(way.optString("orderId"), position(way.optJSONObject("pickUpPos")),
                        position(way.optJSONObject("endPos"))));
            }
        }
        // Replaces the whole list, so passengers absent from the new JSON are dropped; the SDK
        // only sees the change after setOrderPoints.
        mSubCarPoolingOrders = orders;
    }

    @Override
    public void onAjxOrderStateChange(int state) {
        super.onAjxOrderStateChange(state);
        int sdkState = toSdkState(state);
        // The SDK is told only when the mapped state differs, so app states that share one SDK
        // state do not resend it; the script still hears the app state every time.
        if (sdkState != mRouteManager.getOrderState()) {
            mRouteManager.setOrderState(sdkState);
        }
        send(mOrderStatusCallback, "orderState", state);
    }

    @Override
    public void setOrderState(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            // Passengers are updated and sent to the SDK before the state change, so the SDK
            // switches state with the current stops.
            updateSubOrder(json);
            setOrderPoints();
            onAjxOrderStateChange(json.optInt("orderState"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * endPos and midPos are positions {lat, lon} as JSON text: a new end replaces the old one
     * (none given keeps it); the via point is replaced (none given removes it). The route is
     * calculated again.
     */
    @Override
    public void setOrderVia(String endPos, String midPos) {
        try {
            // Example: an empty endPos with midPos {lat, lon} keeps the old end and sets a new
            // via; an empty midPos clears the via.
            LatLng end = TextUtils.isEmpty(endPos) ? null : position(new JSONObject(endPos));
            mEndPos = end != null ? end : mEndPos;
            mMidPos = TextUtils.isEmpty(midPos) ? null : position(new JSONObject(midPos));
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON skips resending the points and the recalculation.
            return;
        }
        setOrderPoints();
        mRouteManager.recalculateRoute();
    }

    @Override
    public void onDriverArrive(long time) {
        driverArriveTime = time;
        // Removing any queued tick before running keeps a single once-per-second chain.
        if (mInNavi) {
            mHandler.removeCallbacks(mCountdown);
            mCountdown.run();
        }
    }

    @Override
    public void destroy() {
        // A null token removes every runnable and message on this handler, stopping both the auto
        // preview and the countdown.
        mHandler.removeCallbacksAndMessages(null);
        mRouteManager.destroy();
        OrderStateListenerManager.getInstance().removeListener(mOrderId, this);
    }

    @Override
    public void showInitDriveRoute() {
        mRouteManager.setMap(mMap);
    }

    @Override
    public void hideInitDriveRoute() {
        mRouteManager.setMap(null);
    }

    @Override
    public void onRoutePreview(int left, int top, int right, int bottom) {
        // The margins stay in the shared config, so later zooms, the repeating auto preview
        // included, keep the same free edges.
        mRouteConfig.setMargin(new RoutePadding(left, right, top, bottom));
        mRouteManager.setRouteConfig(mRouteConfig);
        mRouteManager.zoomToSpan();
    }

    @Override
    public void autoRoutePreview(int intervalMs) {
        // Any earlier schedule is dropped first so only one chain runs. Example: 5000 zooms at 5
        // s, 10 s and so on; 0 or a negative value only stops it.
        mHandler.removeCallbacks(mAutoPreview);
        mAutoPreviewInterval = intervalMs;
        if (intervalMs > 0) {
            mHandler.postDelayed(mAutoPreview, intervalMs);
        }
    }

    @Override
    public void setDestinationFenceRadius(int radius) {
        mRouteManager.setRouteConfig(mRouteConfig.setArrivalRadius(radius));
    }

    @Override
    public void setMultipleRouteNaviMode(boolean enable) {
        mRouteManager.setRouteConfig(mRouteConfig.setMultipleRouteNaviMode(enable));
    }

    @Override
    public void reCalculateNaviRoute() {
        mRouteManager.recalculateRoute();
    }

    @Override
    protected void setStartPointVisibility(boolean visible) {
        setVisible(mRouteManager.getStartMarker(), visible);
    }

    @Override
    protected void setEndPointVisibility(boolean visible) {
        setVisible(mRouteManager.getEndMarker(), visible);
    }

    @Override
    protected void setCarVisibility(boolean visible) {
        setVisible(mRouteManager.getCarMarker(), visible);
    }

    /**
     * Only Marker overlays can be hidden here; any other overlay type, or null, is left as it is.
     */
    private static void setVisible(BasePointOverlay overlay, boolean visible) {
        if (overlay instanceof Marker) {
            ((Marker) overlay).setVisible(visible);
        }
    }

    // ---- navigation ----

    /**
     * Opens the navigation page for the order; routeData holds the page's custom views
     * ("topLeft", "center", "bottom") whose taps go to callBack. The first time, the driver
     * has to agree to the navigation declaration first. callback hears false when navigation
     * opens and true when it closes.
     */
    @Override
    public void startNavi(String routeData, JsFunctionCallback callBack, Callback callback) {
        mNaviParam = routeData;
        mNaviActionCallback = callBack;
        mNaviStateCallback = callback;
        // The preference file and its key share one name; the flag reads false until the driver
        // has agreed once.
        final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAVI_DECLARED, Context.MODE_PRIVATE);
        IJsPage page = mAjxContext.getJsPage();
        // The declaration is skipped when already agreed, or when the script's page cannot start
        // native pages, so navigation still opens.
        if (prefs.getBoolean(PREF_NAVI_DECLARED, false) || !(page instanceof IPageContext)) {
            openNavi();
            return;
        }
        PageBundle bundle = new PageBundle();
        bundle.putObject(NaviDeclarePage.BUNDLE_KEY_AGREE_LISTENER, new NaviDeclarePage.Listener() {
            @Override
            public void onActionHappen() {
                // The agreement is saved before navigation opens, so later calls go straight to
                // openNavi.
                prefs.edit().putBoolean(PREF_NAVI_DECLARED, true).apply();
                openNavi();
            }
        });
        ((IPageContext) page).startPage(NaviDeclarePage.class, bundle);
    }

    private void openNavi() {
        // When the SDK refuses navigation nothing happens, and the state callback does not hear
        // false.
        if (!mRouteManager.canEnterNaviMode()) {
            return;
        }
        // A new host for the custom views is built for each navigation, holding the latest route
        // data and tap callback.
        mNaviPage = new AjxNaviInfoCallback(this);
        mNaviPage.init(mNaviActionCallback, mContext, mNaviParam);
        mRouteManager.startNavi(mContext, mNaviPage, new com.amap.sctx.DriverRouteManager.NaviParams());
        if (mNaviStateCallback != null) {
            mNaviStateCallback.callback(false);
        }
    }

    @Override
    public void stopNavi() {
        // Only asks the navigation page to close; flags and callbacks are reset in onExitNaviPage.
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    @Override
    public boolean isInNavi() {
        return mInNavi;
    }

    void onEnterNaviPage() {
        mInNavi = true;
        NaviAjxListenerManager.getInstance().invokeAjxNaviModeChange("navi");
        mHandler.removeCallbacks(mCountdown);
        // Restarts the countdown at once, so a driver already waiting sees the elapsed time as
        // soon as navigation shows.
        mCountdown.run();
    }

    /** Tells the script that navigation closed, and whether that was because the order was cancelled. */
    void onExitNaviPage() {
        mInNavi = false;
        mNaviPage = null;
        NaviAjxListenerManager.getInstance().invokeAjxNaviModeChange("none");
        HashMap<String, String> values = new HashMap<>();
        values.put("orderId", mOrderId);
        values.put("cancelOrder", String.valueOf(mCancelOrder));
        // The exitNavi event carries cancelOrder as the text true or false.
        NaviAjxListenerManager.getInstance().invokeAjxCallback("exitNavi", values);
        // Reset so the next exit reports false unless the script sets it again.
        mCancelOrder = false;
        if (mNaviStateCallback != null) {
            mNaviStateCallback.callback(true);
        }
    }

    void stopCountdown() {
        // The countdown resumes only through onEnterNaviPage, or onDriverArrive during navigation.
        mHandler.removeCallbacks(mCountdown);
    }

    void onBroadcastModeChanged(int mode) {
        HashMap<String, String> values = new HashMap<>();
        // The mode reaches the script as text under the broadcastMode event.
        values.put("mode", String.valueOf(mode));
        NaviAjxListenerManager.getInstance().invokeAjxCallback("broadcastMode", values);
    }

    @Override
    public void setIsCancelOrder(boolean isCancelOrder) {
        mCancelOrder = isCancelOrder;
    }

    /** Says that navigation has ended. */
    @Override
    public void isPlaySound(boolean isSound) {
        if (isSound) {
            PlaySoundUtils.getInstance().playSound(ResUtil.getString(R.string.navi_stopped));
        }
    }

    @Override
    public void naviChangeMiddleIcon(String iconPath) {
        if (mNaviPage != null) {
            mNaviPage.middleChangeIcon(mAjxContext, iconPath);
        }
    }

    @Override
    public void setNaviCustomView(String viewPath) {
        if (mNaviPage != null) {
            mNaviPage.setNaviCustomView(viewPath);
        }
    }

    @Override
    public void resetNaviCustomView(String path) {
        if (mNaviPage != null) {
            mNaviPage.resetNaviCustomView(path);
        }
    }

    @Override
    public void setNaviBottomMessage(String message) {
        if (mNaviPage != null) {
            mNaviPage.setNaviBottomMessage(message);
        }
    }

    @Override
    public void updateNaviCenterParams(String param) {
        if (mNaviPage != null) {
            mNaviPage.updateNaviCenterParams(param);
        }
    }

    // ---- script callbacks ----

    @Override
    public void setAjxOrderStatusCallback(JsFunctionCallback callback) {
        mOrderStatusCallback = callback;
    }

    @Override
    public void removeAjxOrderStatusCallback() {
        mOrderStatusCallback = null;
    }

    @Override
    public void setAjxGpsWeakCallback(JsFunctionCallback callback) {
        mGpsWeakCallback = callback;
    }

    @Override
    public void setDriverRouteChangeCallback(JsFunctionCallback callback) {
        mRouteChangeCallback = callback;
    }

    @Override
    public void removeDriverRouteChangeCallback() {
        mRouteChangeCallback = null;
    }

    @Override
    public void setDriverNaviInfoCallback(JsFunctionCallback callback) {
        mNaviInfoCallback = callback;
    }

    @Override
    public void removeDriverNaviInfoCallback() {
        mNaviInfoCallback = null;
    }

    @Override
    public void setCalculateNaviRouteListener(JsFunctionCallback callback) {
        mCalculateRouteListener = callback;
    }

    @Override
    public void removeCalculateNaviRouteListener() {
        mCalculateRouteListener = null;
    }

    @Override
    public void setViaEtaCallback(JsFunctionCallback callback) {
        mViaEtaCallback = callback;
    }

    /** Calls the script with {"orderId", key: value}. */
    private void send(JsFunctionCallback callback, String key, Object value) {
        // Without a registered callback the event is dropped. Example: send(cb, "orderState", 3)
        // passes the text {"orderId":id,"orderState":3}.
        if (callback == null) {
            return;
        }
        try {
            callback.callback(new JSONObject().put("orderId", mOrderId).put(key, value).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- what the SDK reports ----

    @Override
    public void onError(int code, String detail) {
        // Weak GPS goes only to the GPS callback as {orderId, detail}; every other code goes to
        // the shared sctxError event, with the code as text.
        if (code == ERROR_GPS_WEAK) {
            send(mGpsWeakCallback, "detail", detail);
        } else {
            HashMap<String, String> values = new HashMap<>();
            values.put("orderId", mOrderId);
            values.put("code", String.valueOf(code));
            values.put("detail", detail);
            NaviAjxListenerManager.getInstance().invokeAjxCallback("sctxError", values);
        }
    }

    @Override
    public void onRouteStatusChange(float traveledDistance, long traveledTime, int remainingDistance, int remainingTime) {
        try {
            send(mNaviInfoCallback, "route", new JSONObject().put("remainDistance", remainingDistance).put("remainTime", remainingTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The via estimates reuse the remaining figures just reported.
        sendViaEta(remainingDistance, remainingTime);
    }

    /**
     * The via points not yet passed, each with the distance and time left to it: the route left
     * minus the part of the current path behind the via point, the time in proportion.
     */
    private void sendViaEta(int remainingDistance, int remainingTime) {
        AMapNaviPath path = AMapNavi.getInstance(mContext).getNaviPath();
        // Nothing is sent without a via callback, a current navigation path or its waypoint
        // indexes.
        if (mViaEtaCallback == null || path == null || path.getWayPointIndex() == null) {
            return;
        }
        List<NaviLatLng> coords = path.getCoordList();
        JSONArray vias = new JSONArray();
        try {
            for (int index : path.getWayPointIndex()) {
                float behind = 0;
                // Sums the segment lengths from the via's point to the path's last point, which is
                // the part of the route lying beyond the via.
                for (int i = coords.size() - 1; i > index; i--) {
                    behind += AMapUtils.calculateLineDistance(latLng(coords.get(i - 1)), latLng(coords.get(i)));
                }
                // Example: 10,000 m and 1,200 s left, with 4,000 m beyond the via, gives 6,000 m
                // and 1,200 × 6,000 / 10,000 = 720 s; the long product keeps large values from
                // overflowing int.
                int toVia = remainingDistance - Math.round(behind);
                // A via with nothing left before it has been passed and is left out; the array is
                // still sent, empty when no via lies ahead.
                if (toVia > 0) {
                    vias.put(new JSONObject().put("lat", coords.get(index).getLatitude())
                            .put("lon", coords.get(index).getLongitude()).put("distance", toVia)
                            .put("time", remainingDistance > 0 ? (long) remainingTime * toVia / remainingDistance : 0));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(mViaEtaCallback, "vias", vias);
    }

    private static LatLng latLng(NaviLatLng p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // Only the outcome is reported; the route ids are not passed on to the script.
        send(mCalculateRouteListener, "success", true);
    }

    @Override
    public void onCalculateRouteFailure() {
        send(mCalculateRouteListener, "success", false);
    }

    /** Tells the script the routes found; the driver keeps the current one (navigation starts on it). */
    @Override
    public boolean onSelectRoute(List<NaviPathInfo> routes) {
        // Each route goes out as routeId, distance and estimated time under the routes key.
        JSONArray list = new JSONArray();
        try {
            for (NaviPathInfo route : routes) {
                list.put(new JSONObject().put("routeId", route.getRouteId()).put("distance", route.getDistance())
                        .put("time", route.getEstimatedTime()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(mRouteChangeCallback, "routes", list);
        return false;
    }

    @Override
    public void onArrivePickUpPosition() {
        // The three arrival events share the arrive key and differ by pickUp, destination or
        // wayPoint; the way point itself is not sent.
        send(mOrderStatusCallback, "arrive", "pickUp");
    }

    @Override
    public void onArriveDestination() {
        send(mOrderStatusCallback, "arrive", "destination");
    }

    @Override
    public void onArriveWayPoint(StepItem wayPoint) {
        send(mOrderStatusCallback, "arrive", "wayPoint");
    }
}
