/*
 * Hands host events to every registered VirtualApplication held in mApps. The activity-created and
 * map-rendered dispatches each flip a one-way flag, and register reads those flags to replay what
 * a late app missed. Foreground and background events come from GlobalLifeCycleManager, through
 * the constructor's listener registration, and go only to apps that opt in. The flags are the only
 * state shared between register and the dispatch methods.
 */
package com.autonavi.business.wing;

import android.support.annotation.NonNull;

import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.lifehook.IActivityLifeCycleManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's virtual applications and hands them the host's events. The activity-created
 * and map-rendered events are handed on once; an app registered later gets the ones already
 * passed at once.
 */
public final class VAppManager implements IActivityLifeCycleManager.IFrontAndBackSwitchListener {

    /**
     * Built eagerly, so the listener registration in the constructor runs when the class is first
     * used.
     */
    private static final VAppManager INSTANCE = new VAppManager();

    private final CopyOnWriteArrayList<VirtualApplication> mApps = new CopyOnWriteArrayList<>();
    private boolean mActivityCreated;
    private boolean mMapRendered;

    private VAppManager() {
        // Subscribes this singleton to the host's front and back switches; without it,
        // onForeground and onBackground are never called.
        GlobalLifeCycleManager.addActivityLifeCycleListener(this);
    }

    public static VAppManager getInstance() {
        return INSTANCE;
    }

    public void register(VirtualApplication app) {
        // addIfAbsent makes a second register of the same app a no-op, so it never gets the
        // catch-up calls twice.
        if (mApps.addIfAbsent(app)) {
            if (mActivityCreated) {
                app.onActivityCreate();
            }
            if (mMapRendered) {
                app.onMapFirstRendered();
            }
        }
    }

    public void dispatchActivityOnCreateWithPermission() {
        // The flag is set before the loop, so a repeated dispatch does nothing. An app registered
        // during the loop is not in the list snapshot being walked, but register sees the flag and
        // calls it itself, so it still gets the event once.
        if (!mActivityCreated) {
            mActivityCreated = true;
            for (VirtualApplication app : mApps) {
                app.onActivityCreate();
            }
        }
    }

    public void dispatchMapFirstRendered() {
        if (!mMapRendered) {
            mMapRendered = true;
            for (VirtualApplication app : mApps) {
                app.onMapFirstRendered();
            }
        }
    }

    @Override
    public void onForeground(@NonNull Class<?> clazz) {
        // Only apps whose isRegisterLifeCycle returns true are told.
        for (VirtualApplication app : mApps) {
            if (app.isRegisterLifeCycle()) {
                app.onEnterForeground();
            }
        }
    }

    @Override
    public void onBackground(@NonNull Class<?> clazz) {
        for (VirtualApplication app : mApps) {
            if (app.isRegisterLifeCycle()) {
                app.onEnterBackground();
            }
        }
    }

    /**
     * Exit events are not passed on to the apps.
     */
    @Override
    public void onExit(@NonNull Class<?> clazz) {
    }
}
