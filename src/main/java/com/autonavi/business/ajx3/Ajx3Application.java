/*
 * Passes app background and foreground transitions on to the Ajx layer: the upgrade manager,
 * AjxInit, a module message, the delegate listener and an event report carrying the app signature
 * and emulator flag. The isEnterBackground field pairs the two callbacks. When the engine is
 * initialised, foreground handling for the engine runs only after a recorded background
 * transition; otherwise onEnterForeground returns at once. When the engine is not initialised,
 * onEnterForeground still logs a debug action, notifies the delegate listener and dispatches the
 * ALC trigger.
 */
package com.autonavi.business.ajx3;

import android.app.Activity;

import com.amap.api.navi.AmapRouteActivity;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.ajx3.upgrade.Ajx3UpgradeManager;
import com.autonavi.business.wing.AppLifecycleHandler;
import com.autonavi.business.wing.VirtualApplication;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.alc.model.ALCTriggerType;

import org.json.JSONObject;

import unnamed.AjxAppDelegate;
import unnamed.AjxDelegateHolder;
import unnamed.AjxEventReporter;
import unnamed.AlcTriggerDispatcher;

public class Ajx3Application extends VirtualApplication {
    /**
     * Set only by onEnterBackground once the engine is ready and cleared by onEnterForeground. The
     * first foreground call after construction therefore returns early when the engine is
     * initialised.
     */
    boolean isEnterBackground;

    public boolean isRegisterLifeCycle() {
        return true;
    }

    public void onEnterBackground() {
        if (AjxInit.sIsAjxEngineInited) {
            // The work runs only when the lifecycle handler reports that the app is no longer in
            // the foreground.
            if (!AppLifecycleHandler.isApplicationInForeground()) {
                Activity topActivity = AppLifecycleHandler.getTopActivity();
                // Stores in the shared ApplicationUtil flag whether the route navigation screen
                // was on top when the app went to the background.
                if (topActivity instanceof AmapRouteActivity) {
                    ApplicationUtil.isInNaviBeforeBackground = true;
                } else {
                    ApplicationUtil.isInNaviBeforeBackground = false;
                }
                this.isEnterBackground = true;
                Ajx3UpgradeManager.getInstance().onSwitchBackground(true);
                AjxInit.appEnterBackground(true);
                Ajx.getInstance().postModuleMessageToAjx("appSwitch", "enterBackground");
                JSONObject jsonObject = new JSONObject();
                // If reading the signature or the emulator flag throws, the report is still sent
                // with whatever keys were already added.
                try {
                    jsonObject.put("appSign", ApplicationUtil.getCurAppSignInfo(AMapAppGlobal.getApplication()));
                    jsonObject.put("isEmulator", ApplicationUtil.isEmulator(AMapAppGlobal.getApplication()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AjxDelegateHolder instance = AjxDelegateHolder.getInstance();
                // Both the holder and its delegate are null-checked before use, and the listener
                // is checked separately, so a missing link skips the callback instead of throwing.
                if (!(instance == null || instance.delegate == null)) {
                    AjxAppDelegate ajxAppDelegate = instance.delegate;
                    if (ajxAppDelegate.listener != null) {
                        ajxAppDelegate.listener.OnAppDidEnterBackground();
                    }
                }
                AjxEventReporter.report("native", "enterBackground", jsonObject.toString());
            }
        }
    }

    public void onEnterForeground() {
        if (AjxInit.sIsAjxEngineInited) {
            // Without a recorded background transition, the method returns here and skips the
            // debug log, the listener and the ALC dispatch below.
            if (!this.isEnterBackground) {
                return;
            }
            this.isEnterBackground = false;
            Ajx3UpgradeManager.getInstance().onSwitchBackground(false);
            AjxInit.appEnterBackground(false);
            Ajx.getInstance().postModuleMessageToAjx("appSwitch", "enterForeground");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appSign", ApplicationUtil.getCurAppSignInfo(AMapAppGlobal.getApplication()));
                jsonObject.put("isEmulator", ApplicationUtil.isEmulator(AMapAppGlobal.getApplication()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            AjxEventReporter.report("native", "enterForeground", jsonObject.toString());
        }
        // This point is reached either after a completed background-to-foreground cycle or while
        // the engine is not initialised; the logged ajxInit value tells the two cases apart.
        try {
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("name", "alc_onEnterForeground");
            jsonObject2.put("ajxInit", AjxInit.sIsAjxEngineInited);
            jsonObject2.put("isEmulator", ApplicationUtil.isEmulator(AMapAppGlobal.getApplication()));
            Ajx3ActionLogUtil.actionEventOnline("debug-log", "alc_onEnterForeground", jsonObject2);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        AjxDelegateHolder instance2 = AjxDelegateHolder.getInstance();
        if (!(instance2 == null || instance2.delegate == null)) {
            AjxAppDelegate ajxAppDelegate = instance2.delegate;
            if (ajxAppDelegate.listener != null) {
                ajxAppDelegate.listener.OnAppWillEnterForeground();
            }
        }
        // Every call that gets past the early return ends with this ALC trigger dispatch.
        AlcTriggerDispatcher.dispatch(ALCTriggerType.appEnterForeground);
    }
}
