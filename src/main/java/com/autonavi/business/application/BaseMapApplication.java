/*
 * Abstract application base that runs per-process startup and tracks activity lifecycle in the
 * main process. onApplicationCreate stores the static instance, takes the subclass's
 * ApplicationConfig (or an empty one), publishes SDK keys and calls hypeProcessStart unless
 * CrashCleanHelper intercepts. hypeProcessStart registers bundle services and runs a schedule of
 * Initialization steps: the full set in the main process, or a short ordered pair when the channel
 * process is running. It then initializes push notifications. The inner ActivityLifecycleListener
 * counts created and started activities to raise foreground, background and exit events, and
 * signals a registered Handler when the map activity is destroyed.
 */
package com.autonavi.business.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.amap.api.navi.AMapNavi;
import com.autonavi.amap.AMapBuildConfig;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.business.app.CrashCleanHelper;
import com.autonavi.business.app.DailyPerfAppInitTimeRecorder;
import com.autonavi.business.app.ForeAndBackTimeRecorder;
import com.autonavi.business.app.XingPanAppStartRecordLog;
import com.autonavi.business.app.init.ADCode;
import com.autonavi.business.app.init.ALC;
import com.autonavi.business.app.init.DumpCrash;
import com.autonavi.business.app.init.Hotfix;
import com.autonavi.business.app.init.Initialization;
import com.autonavi.business.app.init.Location;
import com.autonavi.business.app.init.MapDataPath;
import com.autonavi.business.app.init.Network;
import com.autonavi.business.app.init.NotificationChannel;
import com.autonavi.business.app.init.SpEncpytTransfer;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.lifehook.IActivityLifeCycleManager;
import com.autonavi.business.startprocess.StartProcessManager;
import com.autonavi.business.webivew.WebviewService;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.business.wing.ProcessUtils;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.log.LogManager;
import com.autonavi.foundation.utils.AppIdUtil;
import com.autonavi.foundation.utils.DataFreeChecker;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.services.account.AccountService;
import com.autonavi.services.account.api.IAccountService;
import com.autonavi.services.im.ChatManager;
import com.autonavi.services.push.notification.NotificationInitializer;

import proguard.annotation.KeepName;

import unnamed.OfflineActionLog;
import unnamed.ImSwitch;

public abstract class BaseMapApplication extends WingApplication {
    static {
        AMapBuildConfig.DebugConstant.setDebug(false);
        AMapBuildConfig.BuildConfig.setDebug(false);
        initAsyncTask();
    }

    /**
     * Set in onApplicationCreate. Until then, getApplication returns null and getContext throws
     * NullPointerException.
     */
    private static Application app;
    private ApplicationConfig applicationConfig;
    /**
     * Set to false when a NewMapActivity is created and back to true when one is destroyed; read
     * through isNewMapActivityFinished.
     */
    private boolean mNewMapActivityDestroyed = true;
    private ActivityLifecycleListener mActivityLifecycleListener = new ActivityLifecycleListener();
    public static boolean isLaunchStartApp = false;

    @Override
    protected void onAttachBaseContext(@NonNull final Context base) {
        // The global application is published before the superclass attaches, so code that runs
        // inside super.onAttachBaseContext can already reach it.
        AMapAppGlobal.setApplication(this);
        super.onAttachBaseContext(base);
    }

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();

        isLaunchStartApp = true;
        app = this;
        ToastHelper.init(this);
        PropertyCollectUtil.getInstance().createSp();
        applicationConfig = getApplicationConfig();
        // A null return is still replaced with an empty config despite the @NonNull declaration;
        // its getters then log and return fallbacks.
        if (null == applicationConfig) {
            applicationConfig = new ApplicationConfig();
            Logs.e("BaseMapApplication", "applicationConfig must not null");
        }
        //各sdk的key写入
        AppIdUtil.setWxAppId(applicationConfig.getWechatAppId());
        AppIdUtil.setQQAppId(applicationConfig.getTecentAppId());
        AppIdUtil.setDingDingAppId(applicationConfig.getDingTalkAppId());
        AppIdUtil.setAmapOpenSdkKey(applicationConfig.getAmapOpenSdkKey());
        if (isMainProcess()) {
            XingPanAppStartRecordLog.setAPPStartUp();
            DailyPerfAppInitTimeRecorder.onAppLunch();
        }
        // When CrashCleanHelper intercepts, nothing in hypeProcessStart runs, push setup included.
        if (!CrashCleanHelper.onAppCreateIntercept(this)) { /*不在临终保护界面才执行app启动*/
            hypeProcessStart();
        }
    }

    public boolean hypeProcessStart() {
        StartProcessManager.getInstance().setMapApplication(this);
        BundleServiceManager.getInstance().registerBundleService(IAccountService.class, new AccountService());
        BundleServiceManager.getInstance().registerBundleService(IWebViewService.class, new WebviewService());
        Initialization.ProcessInitScheduling scheduling = new Initialization.ProcessInitScheduling();
        // restartApp calls this method again, so these service registrations and schedules run
        // again on each restart.
        boolean isMainProcess = isMainProcess();
        if (isMainProcess) {
            //主进程初始化全部配置
            //开平key的配置，使用算路和导航服务
            AMapNavi.setApiKey(this, applicationConfig.getAmapOpenSdkKey());
            OfflineActionLog.a();
            new StringBuilder("设置开平key：AMapNavi.setApiKey(")
                    .append(applicationConfig.getAmapOpenSdkKey()).append(")");
            OfflineActionLog.d();

            //是否是第一次请求
            boolean needRequest = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences).getBooleanValue("SP_FIRST_REQUESTED", true);
            //非首次请求时
            if (!needRequest) {
                AMapNavi.getInstance(this).setIsUseExtraGPSData(true);
                //初始化定位SDK
                LocationSDK.getInstance().init();
                LocationSDK.getInstance().startLocation();
            }
            // Steps chained with then are listed in sequence (SpEncpytTransfer through
            // NotificationChannel). Those added with noOrder are listed apart. invoke runs the
            // whole schedule with this application.
            scheduling.then(new SpEncpytTransfer())
                    .then(new Hotfix()).then(new MapDataPath()).then(new DumpCrash()).then(new NotificationChannel())
                    .noOrder(new ADCode()).noOrder(new Network.NetworkInitialization()).noOrder(new ALC()).noOrder(new Location());

            scheduling.invoke(this);

            LogManager.getInstance();

            // Lifecycle tracking is registered only in the main process, so in other processes
            // getAliveActivityCount stays 0 and no foreground or background events are raised.
            registerActivityLifecycleListener();
            ForeAndBackTimeRecorder.startRecord();
            AjxInit.init(this);
            DailyPerfAppInitTimeRecorder.onSegmentEnd("initAuiEngine");

            //仅针对支持im业务线初始化
            if (ImSwitch.a()) {
                ChatManager.getInstance().init(this, applicationConfig.getEmAppKey());
            }
        } else {
            // In a non-main process, the two-step schedule runs only when the channel process is
            // found running. Whether or not it runs, push initialization below still runs in every
            // process that reaches this method.
            if (ProcessUtils.isProcessRunning("com.autonavi.minimap:channel")) {
                scheduling.then(new SpEncpytTransfer())
                        .then(new Hotfix());

                //否则初始化各个子进程的配置
                scheduling.invoke(this);
            }
        }
        //初始化消息推送和启动消息推送
        NotificationInitializer.init(getContext(), applicationConfig.getCloudPushAppKey(), applicationConfig.getCloudPushAppSecret(),
                applicationConfig.getXiaomiPushId(), applicationConfig.getXiaomiPushKey(),
                applicationConfig.getOppoPushKey(), applicationConfig.getOppoPushSecret(),
                applicationConfig.getMeizuAppId(), applicationConfig.getMeizuAppKey());

        return isMainProcess;
    }

    /**
     * Only constructs an AsyncTask and never executes it. Constructing it makes the AsyncTask
     * class load and initialize on the thread that runs this class's static initializer.
     */
    public static void initAsyncTask() {
        //子线程alive
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(Void... objects) {
                return null;
            }
        };
    }

    @Override
    public void onApplicationTerminate() {
        // Only unregisters the activity lifecycle listener.
        onTerminateOver();
    }

    private void onTerminateOver() {
        unregisterActivityLifecycleListener();
    }

    public static boolean isDataFreeSpaceLow() {
        return DataFreeChecker.getInstances(getApplication()).isDataFreeSpaceLow();
    }

    @Override
    protected boolean isMainAppReady() {
        return true;
    }

    /**
     * Re-runs process startup before calling the superclass restart, and always returns true.
     */
    public boolean restartApp() {
        hypeProcessStart();
        super.restart();
        return true;
    }

    @KeepName
    public static Application getApplication() {
        return app;
    }

    @KeepName
    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

    public boolean isSupportImmersive() {
        return false;
    }

    @NonNull
    public abstract ApplicationConfig getApplicationConfig();

    private Handler mHandler;

    public void registerHandler(Handler handler) {
        this.mHandler = handler;
    }

    public boolean isNewMapActivityFinished() {
        return mNewMapActivityDestroyed;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleListener() {
        // The SDK check guards the API 14 registration methods; on older versions nothing is
        // registered and the counters stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mActivityLifecycleListener != null) {
            registerActivityLifecycleCallbacks(mActivityLifecycleListener);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void unregisterActivityLifecycleListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mActivityLifecycleListener != null) {
            unregisterActivityLifecycleCallbacks(mActivityLifecycleListener);
        }
    }

    public int getAliveActivityCount() {
        return mActivityLifecycleListener.getAliveActivityCount();
    }

    static final int TargetApi_Lifecycle = 14;
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    class ActivityLifecycleListener implements ActivityLifecycleCallbacks {
        public int getAliveActivityCount() {
            return mAliveActivityCount;
        }

        /**
         * Created minus destroyed activities; when a destroy brings it to 0, onExit is raised.
         */
        private int mAliveActivityCount;
        /**
         * Started minus stopped activities. Going 0→1 on start raises onForeground, and going 1→0
         * on a stop raises onBackground unless the activity is finishing. Example: A starts (1,
         * foreground), B starts (2), A stops (1), then B stops while finishing (0, no background
         * event).
         */
        private int mFrontActivityCount;
        private final IActivityLifeCycleManager mActivityLifeCycleManager = GlobalLifeCycleManager.getActivityLifeCycleImpl();

        private boolean interruptCall(Activity activity) {
            return false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof NewMapActivity) {
                mNewMapActivityDestroyed = false;
            }
            mAliveActivityCount += 1;
            mActivityLifeCycleManager.onCreated(activity.getClass());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mFrontActivityCount += 1;
            mActivityLifeCycleManager.onStarted(activity.getClass());
            if (mFrontActivityCount == 1) {
                mActivityLifeCycleManager.onForeground(activity.getClass());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mActivityLifeCycleManager.onResumed(activity.getClass());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof NewMapActivity) {
                mNewMapActivityDestroyed = true;
                // The handler receives one message with what 0 and is then dropped, so each
                // registration is notified at most once. registerHandler must be called again to
                // hear about a later destruction.
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
                mHandler = null;
            }
            mAliveActivityCount -= 1;
            mActivityLifeCycleManager.onDestroyed(activity.getClass());
            if (mAliveActivityCount == 0) {
                mActivityLifeCycleManager.onExit(activity.getClass());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mActivityLifeCycleManager.onPaused(activity.getClass());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }


        @Override
        public void onActivityStopped(Activity activity) {
            mFrontActivityCount -= 1;
            mActivityLifeCycleManager.onStopped(activity.getClass());
            //后台
            if (mFrontActivityCount == 0 && activity.isFinishing() == false) {
                mActivityLifeCycleManager.onBackground(activity.getClass());
            }
        }
    }

}
