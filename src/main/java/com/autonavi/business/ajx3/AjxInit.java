package com.autonavi.business.ajx3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.autonavi.business.ajx3.upgrade.Ajx3UpgradeManager;
import com.autonavi.business.wing.VAppManager;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the AJX engine for the app: sets up the bundle upgrade folders, gives the engine the
 * packaged base bundles and their patches, and registers every module and view of the app.
 */
public class AjxInit {
    private static final String TAG = "AjxInit";
    /** Asset folder of the packaged base bundles (bundle_info.json and the .ajx files). */
    public static final String AJX_BASE_DIR = "ajx_file_base";
    private static final String SP_NAME = "ajx_init";
    private static final String SP_CONFIGURED_VERSION = "configured_version";
    private static final int MAX_LOGS = 500;

    /**
     * Set only after modules and views are registered; volatile so threads outside the lock read
     * the current value.
     */
    public static volatile boolean sIsAjxEngineInited = false;
    /** True while the app is in the background; requests report it to the server. */
    public static volatile boolean mIsAppEnterBackground = false;

    private static Context sContext;
    /** The script side's part of the app: tells the scripts when the app goes to the back and the front. */
    private static final Ajx3Application sApplication = new Ajx3Application();
    private static final List<String> sLogs = new ArrayList<>();

    public static synchronized void init(Context context) {
        // Holds the application context rather than an activity, falling back to the given context
        // when it has none.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Once per application: a new application (a new process) starts the engine again.
        if (sIsAjxEngineInited && app == sContext) {
            return;
        }
        sContext = app;
        Ajx ajx = Ajx.getInstance();
        ajx.init(sContext);
        Ajx3UpgradeManager upgrade = Ajx3UpgradeManager.getInstance();
        upgrade.init(sContext);
        // The upgrade manager is set up first because its diff folder and file map are read here.
        AjxFileInfo.setCurrent(new AjxFileInfo(AJX_BASE_DIR, upgrade.getDiffDir(), AJX_BASE_DIR + "/base.js",
                upgrade.getFileInfoMap()));
        AjxFileInfo.initMode = AjxFileInfo.FILE_INIT_MODE;
        registerModules(ajx);
        registerViews(ajx);
        // If any step above throws, this stays false, so the next init() runs every step again.
        sIsAjxEngineInited = true;
        VAppManager.getInstance().register(sApplication);
        recordLogs("ajx engine inited");
    }

    /**
     * The app's script modules, each under the name its @AjxModule gives.
     */
    private static void registerModules(Ajx ajx) {
        ajx.registerModule(com.autonavi.business.ajx3.modules.ModuleCommonUtils.class);
        ajx.registerModule(com.autonavi.business.audio.ModuleAudioRecorder.class);
        ajx.registerModule(com.autonavi.minimap.ajx3.acanvas.module.AjxModuleAudio.class);
        ajx.registerModule(com.autonavi.services.account.ajx.ModuleAccount.class);
        ajx.registerModule(com.autonavi.business.ajx3.modules.sdk.ModuleSDKOverlay.class);
        ajx.registerModule(com.autonavi.business.ajx3.modules.ModuleAmapApp.class);
        ajx.registerModule(com.autonavi.business.ajx3.modules.ModuleSchemeTest.class);
        ajx.registerModule(com.autonavi.business.ajx3.modules.ModuleFacescan.class);
        ajx.registerModule(com.amap.bundle.im.ajxmodule.AjxModuleIm.class);
        ajx.registerModule(com.autonavi.services.im.ModuleIM.class);
        ajx.registerModule(com.autonavi.business.sctx.ModuleSCTX.class);
    }

    /** The app's script views, by element tag. */
    private static void registerViews(Ajx ajx) {
        ajx.registerView("lottie", com.autonavi.business.ajx3.views.Ajx3Lottie.class);
        ajx.registerView("webview", com.autonavi.business.ajx3.views.Ajx3WebView.class);
        ajx.registerView("facescan", com.autonavi.business.ajx3.views.Ajx3Facescan.class);
        ajx.registerView("qrcode", com.autonavi.business.ajx3.views.AjxQRView.class);
        ajx.registerView("photo", com.autonavi.business.ajx3.views.AjxPhoto.class);
        ajx.registerView("switchx", com.autonavi.business.ajx3.views.SwitchView.class);
        ajx.registerView("facescanview", com.autonavi.business.ajx3.facescan.Ajx3FaceScanView.class);
    }

    /** Keeps a line of the engine start-up and upgrade trail (the latest MAX_LOGS lines). */
    public static void recordLogs(String msg) {
        // Lines are prefixed with the time in milliseconds.
        String line = System.currentTimeMillis() + " " + msg;
        // Any thread may record. Once 500 lines are kept, the oldest is dropped before adding, so
        // the list never grows past MAX_LOGS.
        synchronized (sLogs) {
            if (sLogs.size() >= MAX_LOGS) {
                sLogs.remove(0);
            }
            sLogs.add(line);
        }
        // String.valueOf turns a null message into "null" for the system log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static List<String> getRecordedLogs() {
        synchronized (sLogs) {
            // Returns a copy, so callers can go through it while other threads keep recording.
            return new ArrayList<>(sLogs);
        }
    }

    public static void appEnterBackground(boolean background) {
        mIsAppEnterBackground = background;
    }

    /**
     * True once for each installed app version: the first time the base bundles of this version are
     * set up, the configuration left by an earlier version must be cleaned.
     */
    public static synchronized boolean shouldCleanAjxConfiguration() {
        // Before init() there is no context, and nothing is cleaned.
        if (sContext == null) {
            return false;
        }
        long version;
        try {
            // getLongVersionCode needs API level 28 or later.
            version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // -1 stands for "nothing stored", so the first run of a new install returns true.
        if (sp.getLong(SP_CONFIGURED_VERSION, -1) == version) {
            return false;
        }
        // apply() writes in the background but updates the preferences in memory at once, so a
        // second call in this process returns false.
        sp.edit().putLong(SP_CONFIGURED_VERSION, version).apply();
        return true;
    }

    /** Stops the engine's services and modules; init() may start it again. */
    public static synchronized void destroy() {
        // sContext is kept, so shouldCleanAjxConfiguration still works, and a later init() with
        // the same application passes the guard because the flag is now false.
        Ajx.getInstance().destroy();
        sIsAjxEngineInited = false;
        recordLogs("ajx engine destroyed");
    }
}
