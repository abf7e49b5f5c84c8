/*
 * Keeps process-wide lists of JS callbacks and passes native navigation events on to them.
 * ModuleSCTX adds and removes its callbacks here. invokeAjxNaviModeChange records the latest mode,
 * which getNaviMode returns, and notifies mode listeners only on a change while AmapRouteActivity
 * is on top. invokeAjxCallback wraps each common event into a JSON string for every common
 * listener.
 */
package com.autonavi.business.sctx;

import com.amap.api.navi.AmapRouteActivity;
import com.autonavi.business.wing.AppLifecycleHandler;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.OfflineActionLog;

public class NaviAjxListenerManager {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share a
     * single instance.
     */
    private static NaviAjxListenerManager mNaviCommonListenerManager;
    /**
     * Starts as "none", the same value ModuleSCTX.getNaviMode returns outside navigation.
     */
    private String mLastNaviMode = "none";
    private List<JsFunctionCallback> mCommonListenerList = new ArrayList<>();
    private List<JsFunctionCallback> mNaviModeChangeListenerList = new ArrayList<>();

    public static synchronized NaviAjxListenerManager getInstance() {
        if (mNaviCommonListenerManager == null) {
            mNaviCommonListenerManager = new NaviAjxListenerManager();
        }
        return mNaviCommonListenerManager;
    }

    private NaviAjxListenerManager() {
    }

    public void addCommonListener(JsFunctionCallback listener) {
        // Null is ignored and duplicates are not checked, so a callback added twice fires twice
        // until it is removed twice.
        if (listener != null) {
            OfflineActionLog.a();
            new StringBuilder("NaviAjxListenerManager.addCommonListener:").append(listener);
            OfflineActionLog.d();
            this.mCommonListenerList.add(listener);
        }
    }

    public void removeCommonListener(JsFunctionCallback listener) {
        if (listener != null) {
            OfflineActionLog.a();
            new StringBuilder("NaviAjxListenerManager.removeCommonListener:").append(listener);
            OfflineActionLog.d();
            // ArrayList.remove drops only the first equal entry.
            this.mCommonListenerList.remove(listener);
        }
    }

    public void addNaviModeChangeListener(JsFunctionCallback listener) {
        if (listener != null) {
            this.mNaviModeChangeListenerList.add(listener);
        }
    }

    public void removeNaviModeChangeListener(JsFunctionCallback listener) {
        if (listener != null) {
            this.mNaviModeChangeListenerList.remove(listener);
        }
    }

    public String getNaviMode() {
        return this.mLastNaviMode;
    }

    public void invokeAjxNaviModeChange(String naviMode) {
        // naviMode must be non-null. The mode is stored before the listener and activity checks,
        // so a change made while the route activity is not on top is recorded but never delivered,
        // and repeating it later fires nothing. For example, "none" to "gps" notifies once, and a
        // second "gps" does not.
        if (!naviMode.equals(this.mLastNaviMode)) {
            this.mLastNaviMode = naviMode;
            if (this.mNaviModeChangeListenerList.size() != 0 && (AppLifecycleHandler.getTopActivity() instanceof AmapRouteActivity)) {
                Map<String, String> logMap = new HashMap<>();
                logMap.put("mLastNaviMode", this.mLastNaviMode);
                logMap.put("listenerSize", "" + this.mNaviModeChangeListenerList.size());
                logMap.put("topActivity", "" + AppLifecycleHandler.getTopActivity());
                OfflineActionLog.a("native", "UpdateNaviLocation", logMap);
                for (JsFunctionCallback listener : this.mNaviModeChangeListenerList) {
                    if (listener != null) {
                        listener.callback(naviMode);
                        OfflineActionLog.a();
                        new StringBuilder("NaviAjxListenerManager.invokeAjxNaviModeChange mLastNaviMode:").append(this.mLastNaviMode).append(" listener.size:").append(this.mNaviModeChangeListenerList.size()).append(" topActivity:").append(AppLifecycleHandler.getTopActivity()).append(" naviMode:").append(naviMode).append(" callback：").append(listener);
                        OfflineActionLog.d();
                    }
                }
            }
        }
    }

    public void invokeAjxCallback(String commonKey, HashMap<String, String> valueMap) {
        if (this.mCommonListenerList.size() != 0) {
            try {
                OfflineActionLog.a();
                OfflineActionLog.d();
                for (JsFunctionCallback listener : this.mCommonListenerList) {
                    // Each listener gets a fresh object holding callbackType plus every map entry,
                    // and a map key named callbackType would overwrite it. For example, key
                    // "arrive" with map {eta=5} sends {"callbackType":"arrive","eta":"5"}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callbackType", commonKey);
                    if (valueMap != null && valueMap.size() > 0) {
                        for (String key : valueMap.keySet()) {
                            jsonObject.put(key, valueMap.get(key));
                        }
                    }
                    if (listener != null) {
                        listener.callback(jsonObject.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
