package com.autonavi.business.wing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.autonavi.business.map.sp.IMapSharedPreferences;
import com.autonavi.business.map.sp.MapSharedPreferences;
import com.autonavi.foundation.common.AMapServiceManager;

/**
 * Base application: follows the app's activities, offers the core app services (the named
 * preference files) and hands the app's start-up to its subclass once the main part may start.
 */
public abstract class WingApplication extends Application {

    /** Packs and unpacks the bodies exchanged with the servers. */
    public static final SGImp mSGImp = new SGImp();
    /** Set once the start-up screen has been passed through the privacy and permission page. */
    public static boolean startAPP = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the subclass start-up, so the handler sees every activity that
        // start-up opens.
        registerActivityLifecycleCallbacks(new AppLifecycleHandler());
        // Registered before onApplicationCreate so the start-up can look it up, and registered
        // even when isMainAppReady returns false.
        AMapServiceManager.registerService(IMapSharedPreferences.class, new MapSharedPreferences(this));
        if (isMainAppReady()) {
            onApplicationCreate();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on a device.
        onApplicationTerminate();
        super.onTerminate();
    }

    protected void onAttachBaseContext(Context base) {
    }

    /** The app's start-up, run from onCreate when isMainAppReady allows. */
    public void onApplicationCreate() {
    }

    public void onApplicationTerminate() {
    }

    /** Whether the main part of the app may start in this process. */
    protected boolean isMainAppReady() {
        return true;
    }

    /** Whether this is the app's main process, the one named after the package. */
    public boolean isMainProcess() {
        String name = ProcessUtils.getProcessName(this, android.os.Process.myPid());
        // An unknown process name counts as the main process.
        return name == null || name.equals(getPackageName());
    }

    /** Starts the app again from its launcher screen, in a fresh task. */
    public void restart() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Null when the package has no launcher activity; then nothing happens.
        if (intent != null) {
            // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
            // drops the running activities first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
