/*
 * Holds the shared setup for per-order map listeners. The constructor parses an order JSON string
 * into package-visible fields: ids, state, type, pickup, end and mid points, icon paths and pixel
 * margins. From these it builds a RouteOverlayOptions and an OrderProperty that subclasses read.
 * setIconVisibility turns a JSON command into calls to the three abstract visibility hooks.
 * onAjxOrderStateChange only records the new state, and most other interface methods are empty
 * here, so subclasses override the ones they support. Car-sharing orders skip point parsing and go
 * through updateSubOrder, which does nothing in this class.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.common.Callback;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

public abstract class AbstractBaseOrderStateChangeListener implements OnOrderStateChangeListener {
    static final String ORDER_SOURCE_GD = "etravel";
    public static final int ORDER_STATE_ADVANCE = 25000;
    public static final int ORDER_STATE_ADVANCE_PICKUP = 45000;
    public static final int ORDER_STATE_CALLING = 15000;
    public static final int ORDER_STATE_CANCEL_CLOSED = 105000;
    public static final int ORDER_STATE_CANCEL_FOR_PAY = 85000;
    public static final int ORDER_STATE_COMPLETE = 100000;
    public static final int ORDER_STATE_CONFIRM_FEE = 95000;
    public static final int ORDER_STATE_NONE = 0;
    public static final int ORDER_STATE_PICKUP = 35000;
    public static final int ORDER_STATE_SERVICE_DONE = 75000;
    public static final int ORDER_STATE_START_SERVICE = 65000;
    public static final int ORDER_STATE_WAITING = 55000;
    static final int ORDER_TYPE_CARPOOLING = 303;
    static final int ORDER_TYPE_NORMAL = 300;
    static final int ORDER_TYPE_TAXI = 302;
    static final int ORDER_TYPE_VIP = 301;
    static final int SERVICET_TYPE_CHARTERED = 3;
    static final int SERVICET_TYPE_NOW = 1;
    static final int SERVICET_TYPE_ORDER = 2;
    static final int ZINDEX_CAR = 200;
    static final int ZINDEX_INFO_WINDOW = 2;
    static final int ZINDEX_START_END_POINT = 1;
    static final int ZINDEX_WAY_POINT = 100;
    /**
     * Not assigned anywhere in this class, so it stays null unless a subclass fills it.
     */
    ArrayList<CarPoolingOrder> mSubCarPoolingOrders;
    /**
     * Each of the three points stays null unless both of its coordinates parse as positive
     * numbers.
     */
    LatLng mPickUpPos = null;
    LatLng mEndPos = null;
    LatLng mMidPos = null;
    /**
     * Stays -1 when the JSON has no driverArriveTime key.
     */
    long driverArriveTime = -1;
    String mOrderId = null;
    /**
     * Holds -1 only until parsing reaches orderState; optInt then yields 0 (ORDER_STATE_NONE) if
     * the key is missing.
     */
    int mOrderState = -1;
    int mLeftMargin = 0;
    int mRightMargin = 0;
    int mTopMargin = 0;
    int mBottomMargin = 0;
    /**
     * Stays -1 when carLocationUploadInterval is absent from the JSON.
     */
    int mCarLocationUploadInterval = -1;
    int mOrderType = -1;
    String mStartIconPath = null;
    String mEndIconPath = null;
    String mMidIconPath = null;
    String mCarIconPath = null;
    /**
     * Set only when source equals ORDER_SOURCE_GD; mGdOrderId is then used unchanged as the
     * OrderProperty id.
     */
    private boolean mIsGdOrder = false;
    private String mGdOrderId = null;
    boolean mIsCarSharingOrder = false;
    boolean mCloseNetworkNavi = false;
    Context mContext;
    AMap mMap;
    IAjxContext mAjxContext;
    int mServiceType;
    RouteOverlayOptions mOverlayOptions;
    OrderProperty mOrderProperty;

    /**
     * Called by setIconVisibility; the argument is true to show the item and false to hide it.
     */
    protected abstract void setCarVisibility(boolean z);

    protected abstract void setEndPointVisibility(boolean z);

    protected abstract void setStartPointVisibility(boolean z);

    protected IAjxContext getAjxContext() {
        return this.mAjxContext;
    }

    /**
     * Parsing errors are caught and printed, so construction goes on with whatever fields were
     * already set. The flag z is only forwarded to SCTXUtil.createRouteOverlayOptions.
     */
    public AbstractBaseOrderStateChangeListener(IAjxContext ajxContext, AMap map, boolean z, String orderJson) {
        this.mContext = ajxContext.getNativeContext();
        this.mMap = map;
        this.mAjxContext = ajxContext;
        try {
            JSONObject json = new JSONObject(orderJson);
            // optString returns an empty string when orderId is missing, which makes the
            // post-parse setup block below skip entirely.
            this.mOrderId = json.optString("orderId");
            this.mOrderState = json.optInt("orderState");
            this.mOrderType = json.optInt("orderType");
            this.mServiceType = json.optInt("serviceType");
            this.driverArriveTime = json.optLong("driverArriveTime", -1);
            this.mCarIconPath = json.optString("driverIcon");
            this.mCloseNetworkNavi = json.optBoolean("closeNetworkNavi", false);
            String orderSource = json.optString("source");
            String orderId = json.optString("etravelOrderId");
            this.mCarLocationUploadInterval = json.optInt("carLocationUploadInterval", -1);
            // If "offset" exists but is not an object, getJSONObject throws, and the rest of
            // parsing is abandoned.
            JSONObject offset = json.has("offset") ? json.getJSONObject("offset") : new JSONObject();
            // Each missing offset side (or a missing "offset") defaults to 0.0 and is converted
            // from standard units to pixels, then truncated to int.
            this.mLeftMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("left", 0.0));
            this.mTopMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("top", 0.0));
            this.mRightMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("right", 0.0));
            this.mBottomMargin = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("bottom", 0.0));
            this.mOverlayOptions = SCTXUtil.createRouteOverlayOptions(ajxContext.getNativeContext(), z, this.mLeftMargin, this.mRightMargin, this.mTopMargin, this.mBottomMargin);
            // Uses etravelOrderId unless it is empty or the literal text "null", in which case
            // orderId is used. For example, orderId "A1" with etravelOrderId "null" gives
            // mGdOrderId "A1".
            if (!TextUtils.isEmpty(orderSource) && ORDER_SOURCE_GD.equals(orderSource)) {
                this.mIsGdOrder = true;
                if (TextUtils.isEmpty(orderId) || "null".equals(orderId)) {
                    this.mGdOrderId = this.mOrderId;
                } else {
                    this.mGdOrderId = orderId;
                }
            }
            // The mere presence of the passengersWay key marks a car-sharing order, whatever its
            // value, and the single-order point parsing is skipped.
            if (json.has("passengersWay")) {
                this.mIsCarSharingOrder = true;
                updateSubOrder(json);
            } else {
                JSONObject pickUpPosJson = json.optJSONObject("pickUpPos");
                double pickLon = pickUpPosJson.optDouble("lon");
                double pickLat = pickUpPosJson.optDouble("lat");
                // optDouble yields NaN for a missing coordinate, and NaN > 0.0 is false. A point
                // with lon 0 or no lat therefore leaves both the position and its icon path null.
                if (pickLon > 0.0 && pickLat > 0.0) {
                    this.mPickUpPos = new LatLng(pickLat, pickLon);
                    this.mStartIconPath = pickUpPosJson.optString("icon");
                }
                JSONObject endPosJson = json.optJSONObject("endPos");
                double endLat = endPosJson.optDouble("lat");
                double endLon = endPosJson.optDouble("lon");
                if (endLat > 0.0 && endLon > 0.0) {
                    this.mEndPos = new LatLng(endLat, endLon);
                    this.mEndIconPath = endPosJson.optString("icon");
                }
                // midPos is optional, unlike pickUpPos and endPos, so it is null-checked before
                // use.
                JSONObject midJson = json.optJSONObject("midPos");
                if (midJson != null) {
                    double midLat = midJson.optDouble("lat");
                    double midLon = midJson.optDouble("lon");
                    if (midLat > 0.0 && midLon > 0.0) {
                        this.mMidPos = new LatLng(midLat, midLon);
                        this.mMidIconPath = midJson.optString("icon");
                    }
                }
            }
            // Logged only when parsing finished without an exception, because an earlier throw
            // jumps past this step.
            Map<String, String> data = new HashMap<>();
            data.put("action", "initOrder");
            data.put("data", orderJson);
            OfflineActionLog.a("native", "initOrder", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This block runs even if parsing failed partway. If parsing stopped before mOverlayOptions
        // was assigned, it is created here from the margins parsed so far.
        if (!TextUtils.isEmpty(this.mOrderId)) {
            if (this.mOverlayOptions == null) {
                this.mOverlayOptions = SCTXUtil.createRouteOverlayOptions(ajxContext.getNativeContext(), z, this.mLeftMargin, this.mRightMargin, this.mTopMargin, this.mBottomMargin);
            }
            // For orders not marked by source, the id is prefixed with ApplicationUtil.geteName().
            // For example, a prefix "X" and orderId "123" give "X123".
            String orderIdForOrderProerty = this.mGdOrderId;
            if (!this.mIsGdOrder) {
                orderIdForOrderProerty = ApplicationUtil.geteName() + this.mOrderId;
            }
            if (this.mIsCarSharingOrder) {
                // OrderProperty gets type 1 for car-sharing orders and 0 otherwise. Here the
                // overlay's own start, end and waypoint markers are hidden: waypoints are turned
                // off, and start and end get a transparent 25x33 bitmap.
                this.mOrderProperty = new OrderProperty(1, orderIdForOrderProerty);
                this.mOverlayOptions.setWayPointVisible(false);
                Bitmap transparentBitmap = SCTXUtil.getStandardSizeBitmap(R.drawable.transparent, 25, 33);
                this.mOverlayOptions.startPointIcon(BitmapDescriptorFactory.fromBitmap(transparentBitmap));
                this.mOverlayOptions.endPointIcon(BitmapDescriptorFactory.fromBitmap(transparentBitmap));
            } else {
                this.mOrderProperty = new OrderProperty(0, orderIdForOrderProerty);
                // The start icon is loaded from its path through AjxFileUtils.getImage. It falls
                // back to the default origin drawable when the path is empty or no bitmap is
                // returned. The end icon below follows the same rule.
                boolean hasSetStartIcon = false;
                if (!TextUtils.isEmpty(this.mStartIconPath)) {
                    Bitmap startPointBitmap = AjxFileUtils.getImage(this.mAjxContext, this.mStartIconPath);
                    if (startPointBitmap != null) {
                        hasSetStartIcon = true;
                        this.mOverlayOptions.startPointIcon(BitmapDescriptorFactory.fromBitmap(startPointBitmap));
                    }
                }
                if (!hasSetStartIcon) {
                    this.mOverlayOptions.startPointIcon(BitmapDescriptorFactory.fromBitmap(SCTXUtil.getStandardSizeBitmap(R.drawable.map_icon_origin, 25, 33)));
                }
                boolean hasSetEndIcon = false;
                if (!TextUtils.isEmpty(this.mEndIconPath)) {
                    Bitmap endPointBitmap = AjxFileUtils.getImage(this.mAjxContext, this.mEndIconPath);
                    if (endPointBitmap != null) {
                        hasSetEndIcon = true;
                        this.mOverlayOptions.endPointIcon(BitmapDescriptorFactory.fromBitmap(endPointBitmap));
                    }
                }
                if (!hasSetEndIcon) {
                    this.mOverlayOptions.endPointIcon(BitmapDescriptorFactory.fromBitmap(SCTXUtil.getStandardSizeBitmap(R.drawable.map_icon_destination, 25, 33)));
                }
            }
            // Applies to both order kinds. A custom car icon wins if it loads; otherwise the
            // fallback depends on mOrderType, with 302 (ORDER_TYPE_TAXI) getting the taxi drawable
            // and every other type the car drawable, both 38x38.
            boolean hasSetCarIcon = false;
            if (!TextUtils.isEmpty(this.mCarIconPath)) {
                Bitmap carBitmap = AjxFileUtils.getImage(this.mAjxContext, this.mCarIconPath);
                if (carBitmap != null) {
                    hasSetCarIcon = true;
                    this.mOverlayOptions.carIcon(BitmapDescriptorFactory.fromBitmap(carBitmap));
                }
            }
            if (!hasSetCarIcon) {
                if (this.mOrderType == ORDER_TYPE_TAXI) {
                    this.mOverlayOptions.carIcon(BitmapDescriptorFactory.fromBitmap(SCTXUtil.getStandardSizeBitmap(R.drawable.map_icon_taxi, 38, 38)));
                } else {
                    this.mOverlayOptions.carIcon(BitmapDescriptorFactory.fromBitmap(SCTXUtil.getStandardSizeBitmap(R.drawable.map_icon_car, 38, 38)));
                }
            }
        }
    }

    /**
     * Returns an empty string if the JSON lacked orderId, or null if parsing failed before orderId
     * was read.
     */
    @Override
    public String getOrderId() {
        return this.mOrderId;
    }

    @Override
    public void onAjxOrderStateChange(int state) {
        // Only stores the state; nothing on the map is redrawn here.
        this.mOrderState = state;
    }

    /**
     * Does nothing in this class, like the other empty overrides below; subclasses override the
     * ones they support.
     */
    @Override
    public void addEventListener(int id, JsFunctionCallback callback) {
    }

    @Override
    public void stopNavi() {
    }

    /**
     * Always reports false at this level.
     */
    @Override
    public boolean isInNavi() {
        return false;
    }

    @Override
    public void showInitDriveRoute() {
    }

    @Override
    public void hideInitDriveRoute() {
    }

    @Override
    public void setNaviParallelRoadCallback(JsFunctionCallback callback) {
    }

    @Override
    public void switchParallelRoad(int index) {
    }

    @Override
    public void startNavi(String routeData, JsFunctionCallback callBack, Callback callback) {
    }

    @Override
    public void setOrderVia(String endPos, String midPos) {
    }

    @Override
    public void updatOrderePrice(String orderId, double price) {
    }

    @Override
    public void onDriverArrive(long time) {
    }

    @Override
    public void setIconVisibility(String params) {
        // The type field selects the target: 1 for start point, 2 for end point, 3 for car. A
        // visible value of 1 shows it, and any other number hides it. For example,
        // {"type":2,"visible":0} calls setEndPointVisibility(false). Unknown types are ignored,
        // and a missing key throws JSONException, which is caught so that no hook is called.
        boolean bShow = true;
        try {
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.getInt("type");
            if (jsonObject.getInt("visible") != 1) {
                bShow = false;
            }
            switch (type) {
                case 1:
                    setStartPointVisibility(bShow);
                    return;
                case 2:
                    setEndPointVisibility(bShow);
                    return;
                case 3:
                    setCarVisibility(bShow);
                    return;
                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDriverRouteChangeCallback(JsFunctionCallback callback) {
    }

    @Override
    public void removeDriverRouteChangeCallback() {
    }

    @Override
    public void setDestinationFenceRadius(int radius) {
    }

    @Override
    public void removeNaviParallelRoadCallback() {
    }

    @Override
    public void setAjxOrderStatusCallback(JsFunctionCallback callback) {
    }

    @Override
    public void removeAjxOrderStatusCallback() {
    }

    @Override
    public void setAjxGpsWeakCallback(JsFunctionCallback callback) {
    }

    @Override
    public void setDriverNaviInfoCallback(JsFunctionCallback callback) {
    }

    @Override
    public void removeDriverNaviInfoCallback() {
    }

    @Override
    public void reCalculateNaviRoute() {
    }

    @Override
    public void setCalculateNaviRouteListener(JsFunctionCallback callback) {
    }

    @Override
    public void removeCalculateNaviRouteListener() {
    }

    @Override
    public void setCommonListener(JsFunctionCallback callback) {
    }

    @Override
    public void setMultipleRouteNaviMode(boolean enable) {
    }

    @Override
    public void naviChangeMiddleIcon(String iconPath) {
    }

    @Override
    public void resetNaviCustomView(String path) {
    }

    @Override
    public void setNaviCustomView(String viewPath) {
    }

    @Override
    public void setNaviBottomMessage(String message) {
    }

    @Override
    public void isPlaySound(boolean isSound) {
    }

    @Override
    public void setIsCancelOrder(boolean isCancelOrder) {
    }

    @Override
    public void updateNaviCenterParams(String param) {
    }

    /**
     * Called from the constructor with the whole order JSON before mOrderProperty and the overlay
     * icons are set. An overriding subclass therefore runs before its own field initializers have
     * executed.
     */
    public void updateSubOrder(JSONObject orderJson) {
    }
}
