/*
 * Bridges the JavaScript module named "sctx" to native order and navigation handling. Most methods
 * pass their arguments to the attached OnOrderStateChangeListener and do nothing when none is
 * attached. setOrderState is the exception: it looks a listener up by order id in
 * OrderStateListenerManager. Navigation-mode and common callbacks go to the shared
 * NaviAjxListenerManager singleton, and each new registration replaces this module's previous one.
 * The isNotNeedShowProtocol flag is written through the callback handed to startNavi and read by
 * stopNavi, isInNavi and getNaviMode, and onModuleDestroy detaches the callbacks this module
 * handed out before dropping the listener.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapRouteActivity;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ad.AdUtil;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.wing.AppLifecycleHandler;
import com.autonavi.common.Callback;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.context.IJsPage;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

@AjxModule("sctx")
public class ModuleSCTX extends AbstractModule {
    public static final String MODULE_NAME = "sctx";
    /**
     * Held so setCommonListener and onModuleDestroy can unregister the exact callback this module
     * previously added to NaviAjxListenerManager.
     */
    private JsFunctionCallback mCommonListener;
    /**
     * Stored as well as forwarded, and cleared in onModuleDestroy.
     */
    private JsFunctionCallback mGpsWeakCallback;
    /**
     * Same role as mCommonListener, but for the navigation-mode list in NaviAjxListenerManager.
     */
    private JsFunctionCallback mNaviModeChangeListener;
    /**
     * Set from outside through setOrderStateChangeListener; nearly every JS method here checks it
     * for null and does nothing while it is unset.
     */
    public OnOrderStateChangeListener mOnOrderStateChangeListener;
    /**
     * Kept so that a status callback registered from JS before any listener exists can be handed
     * over later in setOrderStateChangeListener.
     */
    private JsFunctionCallback mOrderStatusJsFunctionCallback;
    /**
     * Initialised after the superclass constructor has run; setOpenScreenCallback and
     * removeOpenScreenCallback cast it to NewMapActivity.
     */
    private Context mContext = getNativeContext();
    /**
     * The last via JSON that setOrderVia actually forwarded, compared against new payloads to skip
     * resending an identical one.
     */
    private String mLastOrderVia = null;
    /**
     * Starts true, so isInNavi reports false until either the route activity is on top or the
     * callback below sets this to false.
     */
    private boolean isNotNeedShowProtocol = true;
    /**
     * Handed to the listener's startNavi so the native side can update isNotNeedShowProtocol; the
     * argument is cast to Boolean and unboxed, so it must be a non-null Boolean.
     */
    public Callback setIsNotNeedShowProtocolCallback = new Callback() {
        @Override
        public void callback(Object arg) {
            ModuleSCTX.this.isNotNeedShowProtocol = ((Boolean) arg).booleanValue();
        }

        // Errors are ignored and leave the flag unchanged.
        @Override
        public void error(Throwable throwable, boolean b) {
        }
    };

    public ModuleSCTX(IAjxContext context) {
        super(context);
        OfflineActionLog.a();
        new StringBuilder("new ModuleSCTX():").append(this);
        getContext().getJsPath();
        OfflineActionLog.d();
    }

    /**
     * Attaches the native listener and, if JS has already registered an order status callback,
     * gives that callback to it at once, so registration order between JS and native does not
     * matter for that callback. Passing null only clears the field.
     */
    public void setOrderStateChangeListener(OnOrderStateChangeListener listener) {
        this.mOnOrderStateChangeListener = listener;
        if (this.mOrderStatusJsFunctionCallback != null && this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setAjxOrderStatusCallback(this.mOrderStatusJsFunctionCallback);
        }
    }

    @AjxMethod("initOrder")
    public void initOrderInfo(String jsonStr) {
        // Any current listener is destroyed first, but the field keeps its reference until
        // setOrderStateChangeListener replaces it.
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.destroy();
        }
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.initOrder(").append(jsonStr).append(") \n context：").append(getContext()).append(" \n ModuleSCTX:").append(this).append("|\n mOnOrderStateChangeListener：").append(this.mOnOrderStateChangeListener);
        getContext().getJsPath();
        OfflineActionLog.d();
        IJsPage page = getContext().getJsPage();
        // The order JSON is handed to the hosting Ajx3Page together with this context; when the
        // page is of any other type the call has no effect.
        if (page instanceof Ajx3Page) {
            ((Ajx3Page) page).initOrder(getContext(), jsonStr);
        }
    }

    @AjxMethod("updateOrder")
    public void updateOrderInfo(String jsonStr) {
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.updateOrder jsonStr:").append(jsonStr).append(" mOnOrderStateChangeListener:").append(this.mOnOrderStateChangeListener);
        OfflineActionLog.d();
        // Empty or null input is ignored; parse errors are printed and swallowed, so JS gets no
        // failure signal.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsObj = new JSONObject(jsonStr);
                String orderId = jsObj.optString("orderId");
                // optDouble returns NaN when price is missing or not numeric, and that NaN is
                // passed on to the listener unchanged.
                double orderPrice = jsObj.optDouble("price");
                if (this.mOnOrderStateChangeListener != null) {
                    this.mOnOrderStateChangeListener.updatOrderePrice(orderId, orderPrice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @AjxMethod("setOrderState")
    public void setOrderState(String paramJson) {
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.setOrderState(").append(paramJson).append(") \n context：").append(getContext()).append(" \n ModuleSCTX:").append(this).append("|\n mOnOrderStateChangeListener：").append(this.mOnOrderStateChangeListener);
        getContext().getJsPath();
        OfflineActionLog.d();
        if (!TextUtils.isEmpty(paramJson)) {
            try {
                JSONObject jsObj = new JSONObject(paramJson);
                String orderId = jsObj.optString("orderId");
                int orderState = jsObj.optInt("orderState");
                // optInt yields 0 for a missing or non-numeric orderState, so 0 counts as "no
                // state" and the call is dropped, as it is for an empty orderId.
                if (TextUtils.isEmpty(orderId) || orderState == 0) {
                    return;
                }
                // The listener comes from the per-order registry rather than
                // mOnOrderStateChangeListener, so the update reaches whichever listener is
                // registered for that id.
                OnOrderStateChangeListener l = OrderStateListenerManager.getInstance().getListener(orderId);
                if (l != null) {
                    // Guards against the registry returning a listener bound to a different order;
                    // on a mismatch the update is dropped.
                    if (!orderId.equals(l.getOrderId())) {
                        OfflineActionLog.a();
                        new StringBuilder("mOnOrderStateChangeListener.getOrderId():").append(l.getOrderId());
                        OfflineActionLog.d();
                        return;
                    }
                    JSONArray jsonArray = jsObj.optJSONArray("passengersWay");
                    // With no passengersWay array, or an empty one, only the integer state is
                    // passed; otherwise the whole JSON string goes to the listener so it can read
                    // the passenger ways as well.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        l.onAjxOrderStateChange(orderState);
                    } else {
                        l.setOrderState(paramJson);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @AjxMethod("setDriverArriveTime")
    public void setDriverArriveTime(long time) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.onDriverArrive(time);
        }
    }

    @AjxMethod("startNavi")
    public void startNavi(String order_info, JsFunctionCallback callBack) {
        OfflineActionLog.a();
        OfflineActionLog.d();
        if (this.mOnOrderStateChangeListener != null) {
            // The listener receives the JS callback together with
            // setIsNotNeedShowProtocolCallback, through which it sets the flag that stopNavi and
            // isInNavi read.
            this.mOnOrderStateChangeListener.startNavi(order_info, callBack, this.setIsNotNeedShowProtocolCallback);
        }
    }

    @AjxMethod("stopNavi")
    public void stopNavi(Boolean isPlaySound) {
        // Leaves the route activity whenever navigation counts as showing, even when no listener
        // is attached.
        if (isInNavi()) {
            AmapNaviPage.getInstance().exitRouteActivity();
        }
        if (this.mOnOrderStateChangeListener != null) {
            // A false protocol flag, set through setIsNotNeedShowProtocolCallback, marks the order
            // as cancelled on the listener.
            if (!this.isNotNeedShowProtocol) {
                this.mOnOrderStateChangeListener.setIsCancelOrder(true);
            }
            // A null or false isPlaySound is not forwarded, so this call only ever passes true.
            if (isPlaySound != null && isPlaySound.booleanValue()) {
                this.mOnOrderStateChangeListener.isPlaySound(isPlaySound.booleanValue());
            }
        }
    }

    @AjxMethod(invokeMode = "sync", value = "isInNavi")
    public boolean isInNavi() {
        // True whenever AmapRouteActivity is the top activity; otherwise the result is the
        // negation of isNotNeedShowProtocol. For example, with another activity on top and the
        // flag set to false through the startNavi callback, the result is still true.
        return AppLifecycleHandler.getTopActivity() instanceof AmapRouteActivity ? true : true ^ this.isNotNeedShowProtocol;
    }

    @AjxMethod("routePreview")
    public void routePreview(String jsonArgs) {
        if (this.mOnOrderStateChangeListener != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonArgs);
                // Each of the four offsets defaults to 0 when absent, is converted from standard
                // units to pixels and then truncated toward zero by the int cast, so 2.7 pixels
                // becomes 2.
                double leftOffSet = jsonObject.optDouble("leftOffSet", 0.0);
                double topOffSet = jsonObject.optDouble("topOffSet", 0.0);
                double rightOffSet = jsonObject.optDouble("rightOffSet", 0.0);
                int leftPadding = (int) DimensionUtils.standardUnitToPixelPrecise((float) leftOffSet);
                int topPadding = (int) DimensionUtils.standardUnitToPixelPrecise((float) topOffSet);
                int rightPadding = (int) DimensionUtils.standardUnitToPixelPrecise((float) rightOffSet);
                int bottomPadding = (int) DimensionUtils.standardUnitToPixelPrecise((float) jsonObject.optDouble("bottomOffSet", 0.0));
                this.mOnOrderStateChangeListener.onRoutePreview(leftPadding, topPadding, rightPadding, bottomPadding);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @AjxMethod("autoRoutePreview")
    public void autoRoutePreview(String jsonArgs) {
        if (this.mOnOrderStateChangeListener != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonArgs);
                int intervalMs = -1;
                // getBoolean throws when enable is absent; the exception is caught and the
                // listener is not called. When enable is false the listener gets -1, and when it
                // is true an integer interval key is required.
                boolean enable = jsonObject.getBoolean("enable");
                if (enable) {
                    intervalMs = jsonObject.getInt("interval");
                }
                this.mOnOrderStateChangeListener.autoRoutePreview(intervalMs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @AjxMethod("setIconVisibility")
    public void setIconVisibility(String paramsJson) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setIconVisibility(paramsJson);
        }
    }

    @AjxMethod("showInitDriveRoute")
    public void showInitDriveRoute() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.showInitDriveRoute();
        }
    }

    @AjxMethod("hideInitDriveRoute")
    public void hideInitDriveRoute() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.hideInitDriveRoute();
        }
    }

    @AjxMethod("setOrderVia")
    public void setOrderVia(String orderId, String jsonStr) {
        boolean isUploadRouteMsg;
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.setOrderVia jsonStr:").append(jsonStr).append(" mOnOrderStateChangeListener:").append(this.mOnOrderStateChangeListener);
        OfflineActionLog.d();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // A payload that differs from the last forwarded one is always sent; an identical
                // one is resent only when it carries isUploadRouteMsg set to true. For example,
                // two identical calls without that flag forward only the first.
                if (!jsonStr.equals(this.mLastOrderVia)) {
                    isUploadRouteMsg = true;
                } else {
                    isUploadRouteMsg = new JSONObject(jsonStr).optBoolean("isUploadRouteMsg", false);
                }
                if (isUploadRouteMsg && this.mOnOrderStateChangeListener != null) {
                    // The cache is updated only when something is actually sent, so a payload
                    // dropped because no listener was attached counts as new on the next call.
                    this.mLastOrderVia = jsonStr;
                    JSONObject via = new JSONObject(jsonStr);
                    // A missing endPos or midPos reaches the listener as an empty string, the
                    // optString default.
                    this.mOnOrderStateChangeListener.setOrderVia(via.optString("endPos"), via.optString("midPos"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @AjxMethod("setGpsWeakCallback")
    public void setAjxGpsWeakCallback(JsFunctionCallback callback) {
        this.mGpsWeakCallback = callback;
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setAjxGpsWeakCallback(callback);
        }
    }

    @AjxMethod("setOrderStatusCallback")
    public void setAjxOrderStatusCallback(JsFunctionCallback callback) {
        // Stored for replay by setOrderStateChangeListener in case the listener is attached later.
        this.mOrderStatusJsFunctionCallback = callback;
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setAjxOrderStatusCallback(callback);
        }
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.setOrderStatusCallback:").append(callback).append(" mOnOrderStateChangeListener:").append(this.mOnOrderStateChangeListener);
        OfflineActionLog.d();
    }

    @AjxMethod("removeOrderStatusCallback")
    public void removeAjxOrderStatusCallback() {
        // Clearing the stored copy keeps a later setOrderStateChangeListener from attaching it
        // again.
        this.mOrderStatusJsFunctionCallback = null;
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.removeAjxOrderStatusCallback();
        }
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.removeAjxOrderStatusCallback mOnOrderStateChangeListener:").append(this.mOnOrderStateChangeListener);
        OfflineActionLog.d();
    }

    @AjxMethod("setDriverRouteChangeCallback")
    public void setDriverRouteChangeCallback(JsFunctionCallback callback) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setDriverRouteChangeCallback(callback);
        }
    }

    @AjxMethod("removeDriverRouteChangeCallback")
    public void removeDriverRouteChangeCallback() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.removeDriverRouteChangeCallback();
        }
    }

    @AjxMethod("setDriverNaviInfoCallback")
    public void setDriverNaviInfoCallback(JsFunctionCallback callback) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setDriverNaviInfoCallback(callback);
        }
    }

    @AjxMethod("removeDriverNaviInfoCallback")
    public void removeDriverNaviInfoCallback() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.removeDriverNaviInfoCallback();
        }
    }

    @AjxMethod("addEventListener")
    public void addEventListener(String jsonStr, JsFunctionCallback callback) {
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.addEventListener jsonStr:").append(jsonStr).append(" mOnOrderStateChangeListener:").append(this.mOnOrderStateChangeListener);
        OfflineActionLog.d();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // A missing or non-integer type yields -1, which skips registration.
                int type = new JSONObject(jsonStr).optInt("type", -1);
                if (type != -1 && this.mOnOrderStateChangeListener != null) {
                    this.mOnOrderStateChangeListener.addEventListener(type, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @AjxMethod("setParallelRoadCallback")
    public void setNaviParallelRoadCallback(JsFunctionCallback callback) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setNaviParallelRoadCallback(callback);
        }
    }

    @AjxMethod("removeParallelRoadCallback")
    public void removeNaviParallelRoadCallback() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.removeNaviParallelRoadCallback();
        }
    }

    @AjxMethod("switchParallelRoad")
    public void switchParallelRoad(double curIndex) {
        // The JS number is truncated toward zero, so 1.9 selects index 1.
        int index = (int) curIndex;
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.switchParallelRoad(index);
        }
    }

    @AjxMethod("setDestinationFenceRadius")
    public void setDestinationFenceRadius(int radius) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setDestinationFenceRadius(radius);
        }
    }

    @AjxMethod("addCalculateNaviRouteListener")
    public void setCalculateNaviRouteListener(JsFunctionCallback callback) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setCalculateNaviRouteListener(callback);
        }
    }

    @AjxMethod("removeCalculateNaviRouteListener")
    public void removeCalculateNaviRouteListener() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.removeCalculateNaviRouteListener();
        }
    }

    @AjxMethod("setNaviModeChangeListener")
    public void setNaviModeChangeListener(JsFunctionCallback callback) {
        // Removes this module's previous callback before adding the new one, so repeated calls
        // keep one entry from this module. The manager ignores null on both add and remove, so
        // passing null simply unregisters.
        NaviAjxListenerManager.getInstance().removeNaviModeChangeListener(this.mNaviModeChangeListener);
        this.mNaviModeChangeListener = callback;
        NaviAjxListenerManager.getInstance().addNaviModeChangeListener(this.mNaviModeChangeListener);
    }

    @AjxMethod(invokeMode = "sync", value = "getNaviMode")
    public String getNaviMode() {
        // Reports "none" outside navigation even if the manager still holds an older mode.
        if (isInNavi()) {
            return NaviAjxListenerManager.getInstance().getNaviMode();
        }
        return "none";
    }

    @AjxMethod("setCommonListener")
    public void setCommonListener(JsFunctionCallback callback) {
        // Same replace-then-add pattern as setNaviModeChangeListener, applied to the common
        // listener list.
        NaviAjxListenerManager.getInstance().removeCommonListener(this.mCommonListener);
        this.mCommonListener = callback;
        NaviAjxListenerManager.getInstance().addCommonListener(this.mCommonListener);
    }

    @AjxMethod("reCalculateNaviRoute")
    public void reCalculateNaviRoute() {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.reCalculateNaviRoute();
        }
    }

    @AjxMethod("setMultipleRouteNaviMode")
    public void setMultipleRouteNaviMode(boolean splitNavi) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setMultipleRouteNaviMode(splitNavi);
        }
    }

    @AjxMethod("resetNaviCustomView")
    public void resetNaviCustomView(String json) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.resetNaviCustomView(json);
        }
    }

    @AjxMethod("setNaviCustomView")
    public void setNaviCustomView(String json) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setNaviCustomView(json);
        }
    }

    @AjxMethod("alert")
    public void alert(String json, JsFunctionCallback call) {
        // A new NaviAlert is created for each call.
        new NaviAlert().alert(json, call);
    }

    @AjxMethod("setNaviIcon")
    public void setNaviIcon(String icon) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.naviChangeMiddleIcon(icon);
        }
    }

    @AjxMethod("setNaviBottomMessage")
    public void setNaviBottomMessage(String message) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setNaviBottomMessage(message);
        }
    }

    @AjxMethod(invokeMode = "sync", value = "isInOpenScreen")
    public boolean isInOpenScreen() {
        // Reads a static flag, so the answer does not depend on which module instance is asked.
        return AdUtil.isShowSplash;
    }

    /**
     * Requires the module's native context to be a NewMapActivity; any other context makes the
     * cast throw ClassCastException.
     */
    @AjxMethod("setOpenScreenCallback")
    public void setOpenScreenCallback(JsFunctionCallback callback) {
        ((NewMapActivity) this.mContext).setOpenScreenCallback(callback);
    }

    /**
     * Subject to the same NewMapActivity cast as setOpenScreenCallback.
     */
    @AjxMethod("removeOpenScreenCallback")
    public void removeOpenScreenCallback() {
        ((NewMapActivity) this.mContext).removeOpenScreenCallback();
    }

    @AjxMethod("configHistoryLocation")
    public void configHistoryLocation(String json, JsFunctionCallback call) {
    }

    @AjxMethod("updateNaviCenterParams")
    public void updateNaviCenterParams(String json) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.updateNaviCenterParams(json);
        }
    }

    @AjxMethod("setViaEtaCallback")
    public void setViaEtaCallback(JsFunctionCallback callback) {
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setViaEtaCallback(callback);
        }
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.setViaEtaCallback:").append(callback).append(" mOnOrderStateChangeListener：").append(this.mOnOrderStateChangeListener).append(" ").append(this);
        OfflineActionLog.d();
    }

    @AjxMethod("removeViaEtaCallback")
    public void removeViaEtaCallback() {
        if (this.mOnOrderStateChangeListener != null) {
            // Removal is done by passing null, the same way onModuleDestroy clears this callback.
            this.mOnOrderStateChangeListener.setViaEtaCallback(null);
        }
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.removeViaEtaCallback ").append(this);
        OfflineActionLog.d();
    }

    @Override
    public void onModuleDestroy() {
        super.onModuleDestroy();
        OfflineActionLog.a();
        new StringBuilder("ModuleSCTX.onModuleDestroy ").append(this);
        getContext().getJsPath();
        OfflineActionLog.d();
        // Detaches every callback this module gave the listener before dropping the reference, so
        // the listener no longer calls into this destroyed module.
        if (this.mOnOrderStateChangeListener != null) {
            this.mOnOrderStateChangeListener.setNaviParallelRoadCallback(null);
            this.mOnOrderStateChangeListener.setAjxOrderStatusCallback(null);
            this.mOnOrderStateChangeListener.setAjxGpsWeakCallback(null);
            this.mOnOrderStateChangeListener.removeDriverRouteChangeCallback();
            this.mOnOrderStateChangeListener.removeDriverNaviInfoCallback();
            this.mOnOrderStateChangeListener.removeCalculateNaviRouteListener();
            this.mOnOrderStateChangeListener.setViaEtaCallback(null);
            this.mOnOrderStateChangeListener = null;
        }
        // Both lists live in a process-wide singleton, so without these removals they would keep
        // this module's callbacks.
        NaviAjxListenerManager.getInstance().removeCommonListener(this.mCommonListener);
        NaviAjxListenerManager.getInstance().removeNaviModeChangeListener(this.mNaviModeChangeListener);
        this.mNaviModeChangeListener = null;
        this.mGpsWeakCallback = null;
    }
}
