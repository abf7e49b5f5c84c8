package com.autonavi.business.sctx;

import com.autonavi.common.Callback;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

/**
 * What the "sctx" script module drives for the current order: its state, the route preview on
 * the map, navigation and the callbacks that report back to the script.
 */
public interface OnOrderStateChangeListener {
    String getOrderId();

    /**
     * The app's order state; implementations map it onto the SDK's.
     */
    void onAjxOrderStateChange(int state);

    /** The order state as the script's raw JSON, used when it carries passenger waypoints. */
    void setOrderState(String paramJson);

    void addEventListener(int id, JsFunctionCallback callback);

    void setCommonListener(JsFunctionCallback callback);

    void destroy();

    void showInitDriveRoute();

    void hideInitDriveRoute();

    /** Zooms the map to the route, keeping the given margins (pixels) free. */
    void onRoutePreview(int left, int top, int right, int bottom);

    /** Keeps zooming to the route every interval milliseconds; 0 or less stops it. */
    void autoRoutePreview(int intervalMs);

    /**
     * callBack receives taps on the custom views. callback hears false when navigation opens and
     * true when it closes.
     */
    void startNavi(String routeData, JsFunctionCallback callBack, Callback callback);

    void stopNavi();

    boolean isInNavi();

    void reCalculateNaviRoute();

    void switchParallelRoad(int index);

    void setOrderVia(String endPos, String midPos);

    void updatOrderePrice(String orderId, double price);

    /**
     * time is in milliseconds since the epoch, compared with System.currentTimeMillis().
     */
    void onDriverArrive(long time);

    void setIconVisibility(String params);

    void setDestinationFenceRadius(int radius);

    void setMultipleRouteNaviMode(boolean enable);

    void naviChangeMiddleIcon(String iconPath);

    void setNaviCustomView(String viewPath);

    void resetNaviCustomView(String path);

    void setNaviBottomMessage(String message);

    /**
     * Only true has an effect: it announces that navigation stopped.
     */
    void isPlaySound(boolean isSound);

    /**
     * Reported with the next exit from navigation, then reset to false.
     */
    void setIsCancelOrder(boolean isCancelOrder);

    void updateNaviCenterParams(String param);

    void setNaviParallelRoadCallback(JsFunctionCallback callback);

    void removeNaviParallelRoadCallback();

    void setDriverRouteChangeCallback(JsFunctionCallback callback);

    void removeDriverRouteChangeCallback();

    void setAjxOrderStatusCallback(JsFunctionCallback callback);

    void removeAjxOrderStatusCallback();

    void setAjxGpsWeakCallback(JsFunctionCallback callback);

    void setDriverNaviInfoCallback(JsFunctionCallback callback);

    void removeDriverNaviInfoCallback();

    void setCalculateNaviRouteListener(JsFunctionCallback callback);

    void removeCalculateNaviRouteListener();

    /** Reports the estimated arrival at each via point. */
    void setViaEtaCallback(JsFunctionCallback callback);
}
