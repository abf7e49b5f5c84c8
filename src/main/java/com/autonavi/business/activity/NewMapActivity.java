/*
 * Hosts the map screen and the page stack of the app, and drives its startup, lifecycle
 * forwarding, scheme dispatch, splash handling, exit and route previews. Creation runs
 * onActivityCreate, which calls init(); init builds the receivers and listeners in initInner,
 * inflates the layout, builds the page context and starts the Ajx service or an upgrade check in
 * initFragmentContainer, creates the MapView, starts the ad splash and schedules the first intent
 * dispatch. Each onActivity* callback skips its work while mCleanHelper.mNeedRepair is set and
 * hands off to a matching *Over method only once mInitted is true. The splash, upgrade and page
 * layers meet in onAjxShow, which shares mHasAjxShow, offLineIntent and needCloseDownLoadPage with
 * the other steps. Drive-route requests are kept in routeRequestTasks so that only the newest one
 * stays on the map.
 */
package com.autonavi.business.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ad.AdManager;
import com.autonavi.business.ad.AdUtil;
import com.autonavi.business.ad.IAdSplashFinishListener;
import com.autonavi.business.ad.IAdSplashListener;
import com.autonavi.business.ae.DebugFileUtils;
import com.autonavi.business.ajx3.Ajx3DialogPage;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.business.ajx3.IAjxActivity;
import com.autonavi.business.ajx3.modules.ModuleAmapApp;
import com.autonavi.business.ajx3.modules.ModuleSchemeTest;
import com.autonavi.business.ajx3.modules.sdk.CustomGpsOverlay;
import com.autonavi.business.ajx3.modules.sdk.MapViewOverlay;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.ajx3.upgrade.Ajx3MultiCPSPUtil;
import com.autonavi.business.ajx3.upgrade.Ajx3SpUtil;
import com.autonavi.business.ajx3.upgrade.Ajx3UpgradeManager;
import com.autonavi.business.ajx3.upgrade.NativeDownLoadPage;
import com.autonavi.business.ajx3.upgrade.TinkerUpdateChecker;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.app.AjxPushDialogManager;
import com.autonavi.business.app.AppUpdateModel;
import com.autonavi.business.app.CrashCleanHelper;
import com.autonavi.business.app.DailyPerfAppInitTimeRecorder;
import com.autonavi.business.app.ScreenShotListenTools;
import com.autonavi.business.app.XingPanAppStartRecordLog;
import com.autonavi.business.app.update.IUpdateHostActivity;
import com.autonavi.business.application.BaseMapApplication;
import com.autonavi.business.application.MapApplication;
import com.autonavi.business.map.KeepAliveService;
import com.autonavi.business.map.core.MapHostActivity;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.IPageHost;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.fragmentcontainer.page.utils.ActivityStateDispatch;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.lifehook.IActivityLifeCycleManager;
import com.autonavi.business.pages.mvp.MvpActivityContext;
import com.autonavi.business.pages.mvp.MvpFramework;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.business.pages.nodefragment.Settings;
import com.autonavi.business.permission.PermissionManager;
import com.autonavi.business.scheme.IntentController;
import com.autonavi.business.sctx.DrivingRouteOverlay;
import com.autonavi.business.sctx.RouteRequestTask;
import com.autonavi.business.startprocess.StartProcessManager;
import com.autonavi.business.tts.TtsManager;
import com.autonavi.business.wing.VAppManager;
import com.autonavi.business.wing.WingActivity;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.foundation.network.util.DialogHelper;
import com.autonavi.foundation.utils.AppIdUtil;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.CdnUrlParamsUtils;
import com.autonavi.foundation.utils.DataFreeChecker;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.LocalRes;
import com.autonavi.foundation.utils.LogUploadUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.NavHistoryHelper;
import com.autonavi.foundation.utils.NormalUtil;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.foundation.utils.Utils;
import com.autonavi.foundation.widgets.AlertDialogCompat;
import com.autonavi.foundation.widgets.AlertDialogCompatInterface;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.AjxDebugUtils;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.ajx3.util.StringUtils;
import com.autonavi.minimap.common.R;
import com.autonavi.minimap.ddshare.DDShareActivityUtil;
import com.autonavi.minimap.wxpay.WxPayEntryActivityUtil;
import com.autonavi.server.aos.serverkey;
import com.autonavi.services.im.ChatManager;
import com.autonavi.services.pay.wxpay.WxPayEntryActivityImpl;
import com.autonavi.services.push.notification.NotificationChannelIds;
import com.autonavi.services.share.ddshare.DDShareActivityImpl;
import com.autonavi.utils.CatchExceptionUtil;
import com.autonavi.utils.device.ScreenUtil;
import com.autonavi.utils.os.ThreadExecutor;
import com.autonavi.widget.ui.AlertView;
import com.autonavi.widget.ui.AlertViewInterface;
import com.marswin89.marsdaemon.proc.GuardService;

import floatingwindow.ModuleFloatingWindow;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.OfflineActionLog;
import unnamed.CaughtExceptionReporter;

/**
 * Map host activity. Besides being the Android activity, it is the host object handed to the Ajx,
 * page, MVP, update and permission layers through the interfaces it implements, so most of its
 * public methods are called from those layers and not from the system.
 */
public class NewMapActivity extends WingActivity implements IAdSplashFinishListener, IAjxActivity, IUpdateHostActivity, MapHostActivity, IPageHost, MvpFramework.MvpHostActivity, PermissionUtil.IPermissionRequestListener {

    private static final String TAG = "NewMapActivity";
    /**
     * 启动时是否检查写设置的权限
     */
    public static final boolean checkWritingPermissionWhenInit = false;
    // MapView
    private MapView mMapView;
    public FrameLayout mContentView; // 地图容器view，地图添加在该view内。
    // overly that show current position is on the map.
    private CustomGpsOverlay mCustomGpsOverlay;
    private IntentController intentController;
    private MvpActivityContext mMvpActivityContext;
    private ActivityStateDispatch mActivityStateDispatch;
    private AppUpdateModel mAppUpdateModel;
    private CopyThread copyThread;
    private ImageView mMapviewMask;
    private RelativeLayout mMaskLayout;
    private ScreenShotListenTools mScreenShotListenTools;
    private boolean mHasRegisterReceiver = false;
    /**
     * Set only by onResumeOver and onPauseOver, so it changes only after init; isPaused and the
     * screenshot dialog read it. mIsPaused, on the next line, is set in onActivityResume and
     * onActivityPause even before init, and isHostPaused returns it.
     */
    private boolean mIsPause = false;
    private boolean mIsPaused;
    /**
     * Read once, when the activity object is built. onActivityCreate uses it to choose the
     * low-storage dialog over init, and onDestroyOver uses it to skip the teardown of parts that
     * were never built.
     */
    private boolean isDataFreeLow = MapApplication.isDataFreeSpaceLow();

    /**
     * Set to true at the end of initInner; onResumeOver starts the patch checker only after this
     * flag and the stored hot-fix setting are both true.
     */
    private boolean mNaviteHotFixCloudControlUpdated = false;
    private FrameLayout mAdSplashLayout;
    private PermissionManager mPermissionManager;
    private IActivityLifeCycleManager.IFrontAndBackSwitchListener mFrontAndBackSwitchListener;
    private AdManager mAdManager;
    private JsFunctionCallback adFinishCallback;

    private PermissionUtil.PermissionRequestCallback permissionRequestCallback = null;
    private PermissionUtil.PermissionRequestCallback permissionRequestPageCallback = null;
    /**
     * Guards every *Over step: init sets it once and it is never reset, so init() runs its body at
     * most once per activity instance.
     */
    private boolean mInitted = false;
    private boolean mPermissionGrantSuccess = false;
    private boolean mIsBackgroud = false;
    /**
     * Holds an intent that carries an action or data and arrived while intentController was null.
     * dispatchIntent prefers it over getIntent() when the launch intent has neither data nor
     * action, and then clears it.
     */
    private Intent mSchemeIntent = null;
    private boolean mHasKeepAliveServiceConnectionRegistered = false;
    private final KeepAliveServiceConnection keepAliveServiceConnection = new KeepAliveServiceConnection();
    private AjxDebugUtils mAjxDebugUtils;
    private BroadcastReceiver bReceiver;
    /**
     * An intent dispatched before any page context existed. onAjxShow dispatches it again once,
     * guarded by showView, and then clears it.
     */
    private Intent offLineIntent = null;
    /**
     * Set when initFragmentContainer takes the upgrade path; onAjxShow then skips recording the
     * startup time.
     */
    private boolean offUpDate = false;
    /**
     * Decides whether the delayed work in onAjxShow finishes NativeDownLoadPage entries.
     * initFragmentContainer sets it to false on the upgrade path, and onAjxShow and
     * onSplashStartApp set it back to true.
     */
    private boolean needCloseDownLoadPage = true;
    private CrashCleanHelper mCleanHelper = new CrashCleanHelper(this);
    private Bundle mSavedInstanceState;
    /**
     * Becomes true on the first onAjxShow and stays true; tryToInit, the write-settings callback
     * and the splash listener use it to call onAjxShow at once instead of waiting.
     */
    private boolean mHasAjxShow = false;
    private boolean showView = false;

    @Override
    public boolean isHostPaused() {
        return mIsPaused;
    }

    @Override
    public void setOpenScreenCallback(JsFunctionCallback adFinishCallback) {
        this.adFinishCallback = adFinishCallback;
    }

    @Override
    public void removeOpenScreenCallback() {
        adFinishCallback = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The activity is registered in AMapAppGlobal as soon as a base context exists, before any
        // creation code runs; onActivityResume registers it again on every resume.
        super.attachBaseContext(base);
        AMapAppGlobal.setActivity(this);
    }

    /**
     * Builds the per-activity helpers that need no layout: the broadcast receiver (registered
     * later in registerBroadcast), the screenshot listener, flags read from stored settings, the
     * foreground/background listener, and location start-up.
     */
    private void initInner() {
        mActivityStateDispatch = new ActivityStateDispatch();
        copyThread = new CopyThread();
        mAjxDebugUtils = new AjxDebugUtils(this);

        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Screen off stops location unless the package type is 1 (see isLocateBackGround);
                // each of the three branches also tells the patch checker about the event with a
                // category and a value.
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (!isLocateBackGround()) {
                        LocationSDK.getInstance().stopLocation();
                    }
                    TinkerUpdateChecker.getInstance(NewMapActivity.this).onResumeDownloadNeeded(NewMapActivity.this,"screen","off");
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Location restarts on screen-on only while the app is in the foreground, so a
                    // screen turned on with the app in the background leaves it stopped.
                    if (NormalUtil.isForeground()) {
                        LocationSDK.getInstance().startLocation();
                    }
                    TinkerUpdateChecker.getInstance(NewMapActivity.this).onResumeDownloadNeeded(NewMapActivity.this,"screen","on");
                } else if (action.equals(
                        ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // A connectivity change passes the current network type string to the patch
                    // checker as the value.
                    String netType = CdnUrlParamsUtils.getNetworkType();
                    TinkerUpdateChecker.getInstance(NewMapActivity.this).onResumeDownloadNeeded(NewMapActivity.this,"network",netType);
                }
            }
        };
        //屏幕截屏的监听
        MapSharePreference sharedPreferences = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // Screenshot listening is on unless the stored flag was set to false; when it is off,
        // mScreenShotListenTools stays null and onExitAppConfirmed skips stopping it.
        boolean isOpenScreenListener = sharedPreferences.getBooleanValue("ajx_listen_screenshot", true);
        if (isOpenScreenListener) {
            /** Start listen. */
            mScreenShotListenTools = ScreenShotListenTools.getInstance(this);
            mScreenShotListenTools.setOnScreenShotListener(new ScreenShotListenTools.OnScreenShotListener() {
                @Override
                public void onScreenShot(String imagePath) {
                    // The alert is shown only while the activity is resumed after init;
                    // screenshots taken in the background are ignored.
                    if (!mIsPause) {
                        DialogHelper.showDialog(getString(R.string.screenshot_alert_title), getString(R.string.screenshot_alert_message), getString(R.string.screenshot_alert_ok));
                    }
                }
            });

            mScreenShotListenTools.startListen();
        }

        // Copies stored settings into static flags with these defaults when missing: accessibility
        // off, long link off, native hot fix on.
        ApplicationUtil.AccessibilityEnable = sharedPreferences.getBooleanValue("ajx_accessibility", false);
        MapSharePreference appConfigPreferences = new MapSharePreference(MapSharePreference.SharePreferenceName.APP_Cloud_Config);
        ApplicationUtil.sctxLongLinkEnable = appConfigPreferences.getBooleanValue("sctxLongLinkEnable", false);
        ApplicationUtil.hotFixEnable = appConfigPreferences.getBooleanValue("androidNativeHotFixEnabled", true);
        mNaviteHotFixCloudControlUpdated = true;
        addFrontAndBackListener();
        LocationSDK.getInstance().init();
        // Location is started here during init; later screen events and onExitAppConfirmed stop or
        // release it.
        LocationSDK.getInstance().startLocation();
    }

    /**
     * If init has not run it runs now; otherwise, once Ajx has shown, onAjxShow runs again so the
     * mask is hidden and any held offline intent is dispatched.
     */
    public void tryToInit() {
        if (!mInitted) {
            init();
        } else if (mHasAjxShow) {
            onAjxShow();
        }
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        // Saved for initGLMapView, which passes it to MapView.onCreate.
        mSavedInstanceState = bundle;

        Application application = AMapAppGlobal.getApplication();
        if(application instanceof BaseMapApplication){
            BaseMapApplication baseMapApplication = (BaseMapApplication) application;
            ImmersiveStatusBarUtil.updateSupportFlag(baseMapApplication.isSupportImmersive());
        }

        DailyPerfAppInitTimeRecorder.onSegmentEnd("NewMapActivity-onActivityCreate");
        DoNotUseTool.setActivity(this);
        intentController = new IntentController(this);
        mAppUpdateModel = new AppUpdateModel(this);
        // When checkNeedClean returns true, none of the setup below runs: only intentController
        // and mAppUpdateModel exist, and the lifecycle callbacks check mNeedRepair and skip their
        // work.
        if(!mCleanHelper.checkNeedClean()){
            // When storage is low, init does not run: the dialog is shown, and closing it ends
            // the app. onDestroyOver also checks isDataFreeLow for this reason.
            if (isDataFreeLow) {// 存储空间不足时提示并退出
                DataFreeChecker.showDataFreeLowDlg(this);
            } else {
                // For package type 1 the keep-alive service is bound before init, so the
                // background notification exists from startup.
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    showNotification();
                }
                //权限判断
                init();
                // Runs after init, so in its no-permission branch tryToInit finds mInitted already
                // set and only takes the onAjxShow path.
                checkPermission();
                DailyPerfAppInitTimeRecorder.onSegmentEnd("NewMapActivity-onActivityCreated");
                PropertyCollectUtil.getInstance().registerReceiver(this);
            }
        }
    }
    /**
     * Called from onActivityCreate and again when request code 1705 returns in
     * onRecieveActivityResult. With the base permissions and privacy granted it replays the create
     * event through VAppManager; otherwise it records the failure and retries the Ajx show.
     */
    private void checkPermission() {
        if (PermissionManager.isBasePermissionAndPrivacyGranted(this)){
            DailyPerfAppInitTimeRecorder.onSegmentEnd("NewMapActivity-init");
            //因权限检查可能弹窗，onCreate没走完，这里补发onCreate事件
            VAppManager.getInstance().dispatchActivityOnCreateWithPermission();
            DailyPerfAppInitTimeRecorder.onSegmentEnd("NewMapActivity-dispatchActivityOnCreateWithPermission");
            mPermissionGrantSuccess = true;
        }  else {
            // 无权限
            mPermissionGrantSuccess = false;
            tryToInit();
            if (mHasAjxShow) {
                onAjxShow();
            }
        }
    }


    private void showNotification() {
        // BIND_AUTO_CREATE creates the service if needed; the flag set next tells
        // onExitAppConfirmed to unbind and stop it, because unbinding a connection that was never
        // bound is not allowed.
        bindService(new Intent(this,
                KeepAliveService.class), keepAliveServiceConnection,
                Context.BIND_AUTO_CREATE);
        mHasKeepAliveServiceConnectionRegistered = true;

        GuardService.a(getApplicationContext());
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                if ("changxingyyd".equals(data.getScheme())) {
                    //scheme跳转并关闭NewMapActivity,在startActivity时处理，减少生命周期回调，避免update a dialog that is not attached to a window的问题
                    intentController.innerDispatch(intent);
                    return;
                }
            }
        }
        super.startActivity(intent);
    }

    /***
     * 内部通用前后台切换
     */
    private void addFrontAndBackListener() {
        removeFrontAndBackListenerIfExist();
        mFrontAndBackSwitchListener = new IActivityLifeCycleManager.IFrontAndBackSwitchListener() {
            @Override
            public void onForeground(@NonNull Class<?> clazz) {
                mHandler.removeMessages(MSG_DELAY_SHOWTOAST);
            }

            @Override
            public void onBackground(@NonNull Class<?> clazz) {
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOWTOAST, 500);
            }

            @Override
            public void onExit(@NonNull Class<?> clazz) {
            }
        };
        GlobalLifeCycleManager.addActivityLifeCycleListener(mFrontAndBackSwitchListener);
    }

    private void removeFrontAndBackListenerIfExist() {
        if (mFrontAndBackSwitchListener != null) {
            GlobalLifeCycleManager.removeActivityLifeCycleListener(mFrontAndBackSwitchListener);
        }
    }

    /**
     * Order matters: setContentView must come before every findViewById; mMaskLayout must be found
     * before initFragmentContainer, which may hide it; mContentView must be set before
     * initGLMapView adds the MapView to it; and startDefaultFragment needs isActivityCreated and
     * mAppUpdateModel to be ready.
     */
    private void init() {
        if (!mInitted) {
            // For package type 1, TTS is initialised only when it is not ready yet.
            if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1 && TtsManager.getInstance().TTS_GetInitState() != TtsManager.STATE_READY) {
                TtsManager.getInstance().InitializeTTs();
            }
            initInner();
            mInitted = true;
            // Static, so it is shared by every instance of this activity; startDefaultFragment
            // only dispatches when it is true, and onExitAppConfirmed and onDestroyOver reset it.
            isActivityCreated = true;
            //ActivityOnCreate处理
            StartProcessManager.getInstance().startProcessActivityCreateTask();

            DailyPerfAppInitTimeRecorder.onSegmentEnd("NewMapActivity-setGLMapViewMode");
            setContentView(R.layout.map_activity);
            mMaskLayout = (RelativeLayout) findViewById(R.id.splash_bg);
            mMapviewMask = (ImageView) findViewById(R.id.mapview_mask);
            AjxPushDialogManager.init((FrameLayout) findViewById(R.id.push_layout));
            //通屏ui处理
            Application application = AMapAppGlobal.getApplication();
            if(application instanceof BaseMapApplication){
                BaseMapApplication baseMapApplication = (BaseMapApplication) application;
                boolean isSupportImmersive = baseMapApplication.isSupportImmersive();
                //存入config中
                ImmersiveStatusBarUtil.updateSupportFlag(isSupportImmersive);

                // With immersive mode the status bar is made transparent, dark style for package
                // type 1 and light style otherwise. Without it the mask is pulled up by the status
                // bar height; for example, a 72 px status bar gives a top margin of -72.
                if(isSupportImmersive){
                    if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                        ImmersiveStatusBarUtil.setStatusBarDarkMode(this, Color.parseColor("#00000000"));
                    } else {
                        ImmersiveStatusBarUtil.setStatusBarLightMode(this, Color.parseColor("#00000000"));
                    }
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.topMargin = -ScreenUtil.getStatusBarHeight(this);
                    mMapviewMask.setLayoutParams(layoutParams);
                }
            }

            initFragmentContainer();
            mContentView = (FrameLayout) findViewById(R.id.fl_content_view);
            initGLMapView();
            // NormalUtil.isForcePortrait is also what ScreenSettingProxy reports to the page
            // framework, so both the activity and its pages follow the same setting.
            if (NormalUtil.isForcePortrait()) {
                // 禁止转屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mAdSplashLayout = (FrameLayout) findViewById(R.id.splash_layout);
            // The AdManager reports through mAdSplashListener when the app may start and through
            // isMovieSplashCallback whether the splash is a video; checkNeedShowAdSplash decides
            // whether a splash appears at all.
            mAdManager = new AdManager(this, getSupportFragmentManager(), mAdSplashLayout, mAdSplashListener, isMovieSplashCallback);
            mAdManager.checkNeedShowAdSplash();
            //开始加载第一个fragment
             startDefaultFragment();
            ///////////////////////////////////iOC服务注册//////////////////////////////////////////////
            WxPayEntryActivityUtil.setIWxPayEntryActivityUtil(new WxPayEntryActivityImpl());
            DDShareActivityUtil.setIDDShareActivityUtil(new DDShareActivityImpl());

            // Outside SDK builds the native server key is initialised. A negative result logs the
            // native signature next to the APK signature, both offline and online; any exception
            // while building that log is caught so init still finishes.
            if(!LocalRes.isSDK){
                //初始化serverkey
                int init = serverkey.init();
                if (init < 0) {
                    try {
                        String appSign = serverkey.getAppSign();
                        String apkSign = ApplicationUtil.getCurAppSignInfo(AMapAppGlobal.getApplication()).toUpperCase();
                        JSONObject properties = new JSONObject();
                        properties.put("so_sign", appSign);
                        properties.put("apk_sign", apkSign);
                        //进行离线日志的记录
                        OfflineActionLog.a("native", "app_sign_error", properties.toString());
                        //签名校验失败时上报日志
                        Ajx3ActionLogUtil.actionEventOnline("debug-log", "app_sign_error", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //开屏
    private IAdSplashListener mAdSplashListener = new IAdSplashListener() {
        @Override
        public void startApp() {
            if (!mHasAjxShow) {
                mAdSplashLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSplashStartApp();
                    }
                }, 500);
            } else {
                onSplashStartApp();
            }
        }
    };
    //视频开屏关闭
    private boolean isMovieSplash = false;
    /**
     * Receives from the AdManager whether the splash is a video. The Boolean cast assumes that
     * type; the flag then decides whether resume plays the video and pause records its position.
     */
    private com.autonavi.common.Callback isMovieSplashCallback = new com.autonavi.common.Callback() {

        @Override
        public void callback(Object returnValue) {
            isMovieSplash = (Boolean) returnValue;
        }

        @Override
        public void error(Throwable throwable, boolean b) {

        }
    };

    /**
     * Removes the splash views and restores the status bar style of the current Ajx page. If a
     * splash was showing, onAjxShow runs to hide the mask; if not, only needCloseDownLoadPage is
     * reset. Clearing AdUtil.isShowSplash stops the video handling in resume and pause.
     */
    private void onSplashStartApp() {
        mAdSplashLayout.setVisibility(View.GONE);
        mAdSplashLayout.removeAllViews();
        mAdSplashLayout.postInvalidate();

        IPageContext ajxPage;
        ajxPage = AMapPageUtil.getPageContext();
        if (ajxPage instanceof Ajx3Page) {
            //恢复状态栏样式
            ((Ajx3Page) ajxPage).resumeStatusBarState();
        }
        if (AdUtil.isShowSplash) {//开屏
            onAjxShow();
        } else {
            needCloseDownLoadPage = true;
        }
        AdUtil.isShowSplash = false;

        // The JavaScript side that registered through setOpenScreenCallback is told the splash is
        // over, with an empty JSON array as the argument.
        if (adFinishCallback != null) {
            adFinishCallback.callback("[]");
        }
        //告诉js遮罩关闭 从新渲染地图

        mAdSplashLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdUtil.saveAdShowSpForAjx(false);
                //上报广告结束台
                Ajx.getInstance().postModuleMessageToAjx("_native_guideview_show", "0");
            }
        }, 1000);
    }


    private void initGLMapView() {
        // The live location is tried first and the cached one second; onPauseOver saves that
        // cache, so a later start can open on the last known position.
        Location location = LocationSDK.getInstance().getOriginalLocation();
        if (location == null) {
            location = LocationSDK.getInstance().getLocationFromCache();
        }
        // Only a latitude of exactly 0.0 is treated as "no fix"; any other value opens the camera
        // on that point at zoom 16, tilt 0 and bearing 0. If both the original and the cached
        // location are null, the map opens with its default camera.
        if (location != null && location.getLatitude() != 0.0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            AMapOptions aMapOptions = new AMapOptions();
            aMapOptions.camera(new CameraPosition(latLng, 16, 0, 0));
            mMapView = new MapView(this, aMapOptions);
        } else {
            mMapView = new MapView(this);
        }
        // The view is added to mContentView before MapView.onCreate receives the saved bundle, and
        // getMap is used only after onCreate.
        mContentView.addView(mMapView);
        mMapView.onCreate(mSavedInstanceState);
        AMap map = mMapView.getMap();
        // 禁止旋转手势
        map.getUiSettings().setRotateGesturesEnabled(false);
        // 设置以地图中心为中心的缩放模式
        map.getUiSettings().setGestureScaleByMapCenter(true);
        // 设置按住屏幕中心缩放
        map.getUiSettings().setZoomInByScreenCenter(true);
        map.getUiSettings().setZoomControlsEnabled(false);

        // The custom overlay draws the current position; the built-in location layer is turned off
        // next so only one marker is drawn. onResumeOver adds the overlay as a location listener.
        mCustomGpsOverlay = new CustomGpsOverlay(this, map);

        map.setMyLocationEnabled(false);
        map.setOnMapLoadedListener(new com.amap.api.maps.AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The first-render event is also sent from startDefaultFragment, so VAppManager
                // can receive it before and after the map has actually loaded.
                VAppManager.getInstance().dispatchMapFirstRendered();
                DailyPerfAppInitTimeRecorder.onMapRenderComplate();
            }
        });
        // MapViewOverlay gets the same AMap instance, so overlays added through it and the GPS
        // overlay share one map.
        MapViewOverlay.getInstance().initMap(map);
    }

    public void showGpsOverlay(int locationState) {
        // Both overlay methods do nothing until initGLMapView has created the overlay.
        if (mCustomGpsOverlay != null) {
            mCustomGpsOverlay.show(locationState);
        }
    }

    public void hideGpsOverlay() {
        if (mCustomGpsOverlay != null) {
            mCustomGpsOverlay.hide();
        }
    }

    /**
     * Runs only once init has set isActivityCreated. It removes stale scheme data from a recents
     * launch, starts the initial update check, runs the start-process end task and schedules the
     * delayed intent dispatch.
     */
    private void startDefaultFragment() {
        if (isActivityCreated) {
            judgeFromHistory(getIntent());
            mAppUpdateModel.checkAppinitUpdate(true);
            checkGpsOps();

            //ActivityOnStart处理
            StartProcessManager.getInstance().startProcessEndTask(this);
            //开始分发scheme，有延时回放，会在页面显示
            dispatchIntent();
            //自有分发机制
            VAppManager.getInstance().dispatchMapFirstRendered();
        }
    }

    ///////////////////////////////////////ActivityLifeCycle/////////////////////////////////////////
    private void onStartOver() {
        StartProcessManager.getInstance().startProcessActivityStartTask(this);
        mMvpActivityContext.getPages().callStart();
        mActivityStateDispatch.onActivityStartCallback();
    }

    private void reStartSplashActivity() {
    }

    @Override
    protected void onActivityRestart() {
        if(!mCleanHelper.mNeedRepair){
            reStartSplashActivity();
        }
    }

    @Override
    protected void onActivityStart() {
        // Start, resume, pause, stop and destroy all follow this pattern: nothing while a repair
        // is pending, and the *Over step only after init.
        if (!mCleanHelper.mNeedRepair && mInitted) {
            onStartOver();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Resumes the map and location overlay, checks for module and native patch updates, registers
     * the broadcast receiver, and forwards resume to pages, state listeners, chat and push
     * dialogs.
     */
    private void onResumeOver() {
        if (mMapView != null) {
            mMapView.onResume();
        }

        if (mCustomGpsOverlay != null) {
            // 打开定位
            LocationSDK.getInstance().addLocationChangedListener(mCustomGpsOverlay);
            mCustomGpsOverlay.onResume();
        }
        mIsPause = false;
        //ActivityOnResume处理
        StartProcessManager.getInstance().startProcessActivityResumeTask();
        //检查jar 是否有需要升级的
        Ajx3UpgradeManager.getInstance().checkUpgrade();
        MapSharePreference appConfigPreferences = new MapSharePreference(MapSharePreference.SharePreferenceName.APP_Cloud_Config);
        // The hot-fix flag is read again from stored settings on each resume. The patch checker
        // starts only when the API level is above 22, initInner has loaded the cloud flags, and
        // the stored flag is true; for example, an API 22 device never starts it.
        boolean hotFixEnable = appConfigPreferences.getBooleanValue("androidNativeHotFixEnabled", true);
        AjxInit.recordLogs("cloudControl:param Check:" + mNaviteHotFixCloudControlUpdated + ":" + ApplicationUtil.hotFixEnable + ":" + hotFixEnable);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && mNaviteHotFixCloudControlUpdated && hotFixEnable) {
            startPatchChecker();
        }
        // registerBroadcast registers at most once, thanks to mHasRegisterReceiver, so calling it
        // on every resume adds no second registration.
        registerBroadcast();

        // mIsBackgroud is set in onActivityPause and is not cleared in this class, so every resume
        // after the first pause runs the non-initial update check.
        if (mIsBackgroud) {
            mAppUpdateModel.checkAppinitUpdate(false);
        }

        mMvpActivityContext.getPages().callResume();
        mActivityStateDispatch.onActivityResumeCallback();
        ChatManager.getInstance().resumeConversations();
        AjxPushDialogManager.getInstance().onActivityResume();

        // On MIUI with the GPS permission off, a dialog that cannot be cancelled points the user
        // to the app's settings page. The dialog is shown only when a page context exists, and a
        // failure to open settings turns into a toast.
        if (Utils.isMIUIROM() && !Utils.isOpenGPSOPS(this)) {
            //不用管handlePermission
            final IPageContext page = AMapPageUtil.getPageContext();
            AlertView.Builder builder = new AlertView.Builder(AMapAppGlobal.getApplication());
            builder.setTitle(R.string.permission_explain_location)
                    .setPositiveButton(R.string.allow_this_permission,
                            new AlertViewInterface.OnClickListener() {
                                @Override
                                public void onClick(AlertView dlg, int position) {
                                    if (page != null) {
                                        page.dismissViewLayer(dlg);
                                    }
                                    try {
                                        //开启了神隐模式弹出去打开安全管家权限详情，
                                        Utils.startUnInstallDetailPage(NewMapActivity.this, getPackageName());
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        ToastHelper.showToast(getString(R.string.autonavi_dlg_open_setting_failed));
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                        ToastHelper.showToast(getString(R.string.autonavi_dlg_open_setting_failed));
                                    }
                                }
                            }
                    );
            builder.setCancelable(false);
            if (page != null) {
                page.showViewLayer(builder.create());
            }
        }
        //开屏且视频开屏
        if (AdUtil.isShowSplash && isMovieSplash) {
            mAdManager.playMovieSplashVideo();
        }
        // The danger-permission collection runs on the first resume of each activity instance
        // only.
        if (!mockList) {
            PropertyCollectUtil.getInstance().dangerJurisdiction(this);
            mockList = true;
        }

    }

    private boolean mockList = false;

    public void startAjx3DebugService() {
    }

    public void stopAjx3DebugService() {
        // Unbinds the Ajx debug service on every pause; the matching start method has no body, so
        // nothing here binds it again.
        if (mAjxDebugUtils != null) {
            mAjxDebugUtils.unBindAjx3DebugService();
        }
    }

    @Override
    protected void onActivityResume() {
        // The global activity reference is refreshed before the repair check, so it points to this
        // instance even while a repair is pending.
        AMapAppGlobal.setActivity(this);
        if(!mCleanHelper.mNeedRepair){
            mIsPaused = false;
            if (mInitted) {
                onResumeOver();
            }
            if ("jyj".equals("yueyue")) {
                ThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        serverkey.removeHooks(android.os.Process.myPid(), NewMapActivity.this.getPackageName());
                    }
                });
            }
        }
    }

    public void handleAjxDebugScheme(Uri data) {
    }

    /**
     * Pause mirrors resume in a different order: the overlay pauses before pages, and the location
     * cache is saved before the map pauses. During a video splash the playback position is stored
     * for the next resume.
     */
    private void onPauseOver() {
        mIsPause = true;
        if (mCustomGpsOverlay != null) {
            mCustomGpsOverlay.onPause();
        }

        mMvpActivityContext.getPages().callPause();
        //ActivityOnPause处理
        StartProcessManager.getInstance().startProcessActivityPauseTask();
        LocationSDK.getInstance().saveLocationCache();
        if (mMapView != null) {
            mMapView.onPause();
        }

        stopAjx3DebugService();
        AjxPushDialogManager.getInstance().onActivityPause();
        //发送当前状态
        mActivityStateDispatch.onActivityPauseCallback();
        //开屏且视频开屏，记录视频开屏播放位置
        if (AdUtil.isShowSplash && isMovieSplash) {
            mAdManager.getVideoSplashPosition();
        }
    }

    @Override
    protected void onActivityPause() {
        if(!mCleanHelper.mNeedRepair){
            mIsPaused = true;
            // Any pause marks the activity as having been in the background, which onResumeOver
            // reads to choose the update check.
            mIsBackgroud = true;
            if (mInitted) {
                onPauseOver();
            }
        }
    }

    private void onStopOver() {
        mMvpActivityContext.getPages().callStop();
        // Both background timestamps are set to the stop time.
        backgroundtime = System.currentTimeMillis();
        backgroundtimesecond = System.currentTimeMillis();
        //ActivityOnStop处理
        StartProcessManager.getInstance().startProcessActivityStopTask(this);
        mActivityStateDispatch.onActivityStopCallback();
    }



    @Override
    protected void onActivityStop() {
        if(!mCleanHelper.mNeedRepair){
            // The start-record parameters are reset on every stop, even before init has run.
            XingPanAppStartRecordLog.resetParam();
            if (mInitted) {
                onStopOver();
            }
        }
    }

    /**
     * Extra keys read by onNewIntentOver: a URI opens an Ajx page directly, and the data string
     * becomes the page's jsData.
     */
    public static final String INTENT_EXTRA_AJX_URI = "intent_background_ajx_uri";
    public static final String INTENT_EXTRA_AJX_DATA = "intent_background_ajx_data";
    private long backgroundtime = 0;
    private long backgroundtimesecond = 0;

    ///////////////////////////////////////End ActivityLifeCycle/////////////////////////////////////////
    private void onNewIntentOver(Intent intent) {
        if (intent != null) {
            String ajxUri = intent.getStringExtra(INTENT_EXTRA_AJX_URI);
            String ajxData = intent.getStringExtra(INTENT_EXTRA_AJX_DATA);
            if (!TextUtils.isEmpty(ajxUri)) {
                //因onNewIntent判断，默认使用含有Ajx3Page
                PageBundle bundle = new PageBundle();
                bundle.putString("url", ajxUri);
                bundle.putObject("jsData", ajxData);

                Class clazz = Ajx3Page.class;
                //jsData中可指定以对话框页面打开
                if (ajxData != null) {
                    try {
                        JSONObject jsdata = new JSONObject(ajxData);
                        // Example: jsData {"isDialogPage":"true"} opens Ajx3DialogPage. A missing
                        // key, an empty value, a value that does not parse as true, or JSON that
                        // fails to parse keeps Ajx3Page; the parse error is swallowed.
                        if (jsdata.has("isDialogPage")) {
                            String dialogPage = jsdata.getString("isDialogPage");
                            boolean isDialog = !TextUtils.isEmpty(dialogPage) && StringUtils.parseBoolean(dialogPage);
                            if (isDialog) {
                                clazz = Ajx3DialogPage.class;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The page opens from the current top page when there is one, so it is pushed on
                // that page's stack; without a page it opens from the MVP context.
                IPageContext currentPageFragment = AMapPageUtil.getPageContext();
                if (currentPageFragment != null) {
                    currentPageFragment.startPage(clazz, bundle);
                } else {
                    mMvpActivityContext.startPage(clazz, bundle);
                }
                return;
            }
            judgeFromHistory(intent);
            Uri data = intent.getData();
            closeLayerDrawerWhenPushClicked(data);
        }
        if (intentController != null) {
            intentController.outerDispatch(intent);
        } else {
            // Only intents with a non-empty action or with data are held for later dispatch; a
            // bare intent is dropped.
            if (intent != null && (!TextUtils.isEmpty(intent.getAction()) || intent.getData() != null)) {
                mSchemeIntent = intent;
            }
        }
    }

    private void closeLayerDrawerWhenPushClicked(Uri data) {
        if (null != data) {
            String scheme = data.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if (!scheme.equals("changxingyyd") &&
                        !scheme.equals("changxingyyd")) {
                }
            }
        }
    }

    @Override
    protected void onActivityNewIntent(Intent intent) {
        // A flag saying navigation was running before going to the background becomes a request to
        // resume navigation, and the first flag is cleared, so the request is made once per new
        // intent.
        if (ApplicationUtil.isInNaviBeforeBackground) {
            ApplicationUtil.resumeNaviActivity = true;
            ApplicationUtil.isInNaviBeforeBackground = false;
        }
        if (mInitted) {
            onNewIntentOver(intent);
        } else {
            // Before init, the new intent goes only to the base class handling.
            super.onActivityNewIntent(intent);
        }
    }

    /**
     * The top page gets the focus change only if it is an AbstractBasePage. With immersive support
     * the status bar is refreshed on each focus change, so its icon colours survive page switches.
     */
    private void onWindowFocusChangedOver(boolean hasFocus) {
        StartProcessManager.getInstance().startProcessActivityWindowsChangeTask(hasFocus);
        IPageContext pageContext = AMapPageUtil.getPageContext();
        if (null != pageContext && pageContext instanceof AbstractBasePage) {
            ((AbstractBasePage) pageContext).onWindowFocusChanged(hasFocus);
        }

        Application application = AMapAppGlobal.getApplication();
        if(application instanceof BaseMapApplication){
            BaseMapApplication baseMapApplication = (BaseMapApplication) application;

            if(baseMapApplication.isSupportImmersive()){
                /**
                 * 解决沉浸式状态栏图标颜色在页面跳转时丢失的问题
                 */
                ImmersiveStatusBarUtil.onActivityFocused(this);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mInitted) {
            onWindowFocusChangedOver(hasFocus);
        }
    }

    /**
     * Returning false means the search key never opens a search UI.
     */
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback mCallback, int type) {
        // Returning null means no floating action mode is started for text selection in this
        // window.
        return null;
    }

    @Override
    protected void onRecieveActivityResult(int requestCode, int resultCode, Intent intent) {
        ModuleSchemeTest.onActivityResult(getApplicationContext(), requestCode, resultCode, intent);

        IPageContext pageContext = AMapPageUtil.getPageContext();
        if (pageContext != null && pageContext instanceof AbstractBasePage) {
            ((AbstractBasePage) pageContext).onActivityResult(requestCode, resultCode, intent);
        }
        // Request code 12368 runs the GPS check again once the user returns from the related
        // screen.
        if (requestCode == 12368) {
            //是否同意开启gps
            checkGpsOps();
        } else if (permissionRequestPageCallback != null && requestCode == 1701) {
                boolean isPermission = true;
                if (!PermissionUtil.hasWritingPermission(this)) {
                    isPermission = false;
                    ToastHelper.showLongToast(ResUtil.getString(R.string.permission_tip_write_settings));
                }
                if (permissionRequestPageCallback != null) {
                    permissionRequestPageCallback.callback(isPermission);
                }
                permissionRequestPageCallback = null;
        } else if (permissionRequestPageCallback != null && requestCode == 1702) {
            boolean isPermission = true;
            if (!PermissionUtil.hasOverlayPermission(this)) {
                isPermission = false;
                ToastHelper.showLongToast(ResUtil.getString(R.string.permission_tip_overlay));
            }
            if (permissionRequestPageCallback != null) {
                permissionRequestPageCallback.callback(isPermission);
            }
            permissionRequestPageCallback = null;
        } else if (requestCode == 1000) {
            // do nothing
        } else if (requestCode == 1008) {
            ModuleAmapApp.onActivityResult(getApplicationContext(), requestCode, resultCode, intent);
        } else if (requestCode == 1705) {
            // Request code 1705 checks base permissions again, which replays the create event once
            // they are granted.
            checkPermission();
        } else if (requestCode == 1009) {
            ModuleFloatingWindow.onActivityResult(getApplicationContext(), requestCode, resultCode, intent);
        }

    }
    /**
     * Back goes only to the internal top page; the activity's own back handling is not called
     * here, and leaving the app goes through onExitApp.
     */
    private void onBackPressedOver() {
        IPageController topPage = mMvpActivityContext.getPageFramework().getInternalTopPage();
        if (topPage != null) {
            topPage.onBackPressed();
        }
    }
    @Override
    public void onBackPressed() {
        // An IllegalStateException from the page's back handling is printed and swallowed, so the
        // back press is lost instead of crashing the activity.
        try {
            if (mInitted) {
                onBackPressedOver();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the Ajx page reports it has shown. It records the startup time unless the app
     * was already started or an upgrade check is running, replays a held offline intent once, and
     * hides the splash mask.
     */
    @Override
    public void onAjxShow() {
        if(!WingApplication.startAPP && !offUpDate){
            PropertyCollectUtil.getInstance().startBuryingPoin(System.currentTimeMillis());
        }
        if(offLineIntent != null && !showView){
            showView = true;
            intentController.innerDispatch(offLineIntent);
            offLineIntent = null;
        }
        mHasAjxShow = true;
        // For package type 1 the mask is removed after 400 ms and pending native download pages
        // are closed unless an upgrade turned that off; the flag is then set back to true for the
        // next call. Other types hide the mask at once and close no pages here.
        if(RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1){
            mMapviewMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMaskLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    mMaskLayout.setVisibility(View.GONE);
                    mMapviewMask.setImageDrawable(null);
                    if(needCloseDownLoadPage){
                        closeNativeDownLoadPage();
                    }
                    needCloseDownLoadPage = true;
                }
            },400);
        }else{
            mMaskLayout.setBackgroundColor(Color.parseColor("#00000000"));
            mMapviewMask.setImageDrawable(null);
            mMaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each page on the stack is checked by index, and every NativeDownLoadPage is given an OK
     * result and finished; a null or empty stack returns at once.
     */
    private void closeNativeDownLoadPage(){
        ArrayList<IPageController> pagesStacks = AMapPageUtil.getPagesStacks();
        if(pagesStacks==null||pagesStacks.isEmpty()){
            return;
        }
        for(int i=0;i<pagesStacks.size();i++){
            IPageContext stackFragment = AMapPageUtil.getStackFragment(i);
            if(stackFragment != null){
                if (stackFragment instanceof NativeDownLoadPage) {
                    stackFragment.setResult(Page.ResultType.OK, null);
                    stackFragment.finish();
                }
            }
        }
    }

    /**
     * Full app exit. Offline logs are handled first, login data for multiple CPs is cleared when
     * no login token is stored (an empty string is the default), and the session handed in by a
     * third-party launch is cleared. The common cleanup then runs, and the process is ended with
     * System.exit(0), so nothing after that call runs.
     */
    @Override
    public void onExitApp() {
        OfflineActionLog.a();
        OfflineActionLog.d();
        MapSharePreference prefs = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        String token = prefs.getStringValue("login_token_key", "");
        //未登录则清理保留的登录信息
        if (TextUtils.isEmpty(token)) {
            Ajx3MultiCPSPUtil.clearCpData();
        }
        if (intentController != null && intentController.isFromThird()) {
            //退出Ajx应用时clear后台币掉起的https session
            NetworkParam.setSa(null);
        }

        onExitAppConfirmed();
        PropertyCollectUtil.getInstance().unregisterReceiver(this);
        super.onBackPressed();
        finish();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
        System.exit(0);
    }


    /**
     * Clears handler work, network sessions, location, navigation, screenshot listening and the
     * keep-alive service. It always returns true, and it is called from onExitApp before the
     * process ends.
     */
    @Override
    public boolean onExitAppConfirmed() {
        isActivityCreated = false;
        ToastHelper.cancel();
        // Removing every callback and message drops any pending background toast and any scheme
        // dispatch that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        NetworkParam.clearSession();
        NetworkParam.clearAppstartid();
        //退出Ajx应用时clear后台币掉起的https session
        NetworkParam.setSa(null);
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            FileUtil.clearFaceScanCacheImage();
        }

        LocationSDK.getInstance().release();

        AMapNavi.getInstance(getApplicationContext()).destroy();
        if (mScreenShotListenTools != null) {
            mScreenShotListenTools.stopListen();
            mScreenShotListenTools = null;
        }

        // The flag makes sure unbindService only runs for a connection that showNotification
        // actually bound; the service is then stopped as well.
        if (mHasKeepAliveServiceConnectionRegistered) {
            unbindService(keepAliveServiceConnection);
            mHasKeepAliveServiceConnectionRegistered = false;
            stopService(new Intent(this, KeepAliveService.class));
        }

        return true;
    }

    /**
     * Delay in milliseconds between startDefaultFragment and the scheme dispatch it posts.
     */
    private static final int DELAY_TIME_DISPATCH_INTENT = 150;
    /**
     * The message code used for the delayed "entered background" toast; the front/back listener
     * posts and removes it.
     */
    private static final int MSG_DELAY_SHOWTOAST = 100;
    private final Handler mHandler = new InnerHandler(this);
    private static boolean isActivityCreated = false;

    private boolean onKeyDownOver(int keyCode, KeyEvent event) {
        IPageContext pageContext = AMapPageUtil.getPageContext();
        // Only an AbstractBasePage on top can consume keys; any other page type, or no page, lets
        // the key fall through.
        return pageContext != null && pageContext instanceof AbstractBasePage && ((AbstractBasePage) pageContext).onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top page gets first chance at every key after init; keys it does not consume go to
        // the default activity handling.
        if (mInitted && onKeyDownOver(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onConfigurationChangedOver(Configuration newConfig) {
        AMapPageUtil.onConfigurationChanged(newConfig);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach the pages only after init; before that only the base class
        // sees them.
        if (mInitted) {
            onConfigurationChangedOver(newConfig);
        }
    }

    /**
     * Removes every fragment the fragment manager already holds, installs the Settings proxies,
     * and builds the MVP page context on the fragment container. It then either starts an upgrade
     * check or starts the Ajx service and, for package type 0, opens the home page.
     */
    public void initFragmentContainer() {
        //清空已有的fragments
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        List<Fragment> originalFragments = getSupportFragmentManager().getFragments();
        if (null != originalFragments) {
            for (Fragment originalFragment : originalFragments) {
                if (null != originalFragment) {
                    transaction.remove(originalFragment);
                }
            }
        }
        transaction.commit();
        Settings.setLogUploadUtilProxy(new LogUploadUtilProxy());
        Settings.setCatchExceptionUtilProxy(new CatchExceptionUtilProxy());
        Settings.setNodeFragmentLifeCycleCallback(new NodeFragmentLifeCycleCallback());
        Settings.setScreenSettingProxy(new ScreenSettingProxy());


        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mMvpActivityContext = new MvpActivityContext(this, fragmentContainer, MvpHost.class);
        attachMvpActivityContext(mMvpActivityContext);

        //多CP且已登录时，若安装版本不一致或baseBundle不完整，先重新检查升级，否则直接启动AjxService
        AjxInit.recordLogs("是否recheckUpgrade >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Reads as: multiple CPs, CP login state 1, and either a recorded install state that is
        // non-zero and differs from the app version, or an incomplete base bundle. Example:
        // install state 5 with app version 6 triggers the check; install state 0 with a complete
        // bundle starts the service.
        if (AjxFileUtils.isMultiCP() && Ajx3MultiCPSPUtil.getLoginCPState(NewMapActivity.this) == 1 && (Ajx3MultiCPSPUtil.getInstallState(NewMapActivity.this) != 0 && (Ajx3MultiCPSPUtil.getInstallState(NewMapActivity.this) != Ajx3SpUtil.getAppVersion(NewMapActivity.this)) || !AjxFileUtils.checkoutBaseBundleComplete(Ajx3UpgradeManager.getInstance().getBaseDir()))){
            // On the upgrade path the mask is hidden at once and onAjxShow is told to keep the
            // download page open, since the upgrade runs through pages in mMvpActivityContext.
            offUpDate = true;
            mMaskLayout.setVisibility(View.GONE);
            needCloseDownLoadPage = false;
            Ajx3UpgradeManager.getInstance().reCheckUpgrade(null,mMvpActivityContext);
        }else {
            PropertyCollectUtil.getInstance().saveStartServiceTime(System.currentTimeMillis());
            //升级完成再启动AjxService
            Ajx.getInstance().startService(LocalRes.AJX_SERVICE_PATH, LocalRes.AJX_SERVICE_PATH, null);
            // Only package type 0 opens the home Ajx page here; other types start just the
            // service.
            if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 0) {
                PageBundle bundle = new PageBundle();
                bundle.putString("url", LocalRes.AJX_HOME_PAGE);
                mMvpActivityContext.startPage(Ajx3Page.class, bundle);
            }
        }
        AjxInit.recordLogs("是否recheckUpgrade <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    @Override
    public void solveSchema(Intent intent) {
        // Schemes from the Ajx layer go through the same internal dispatch as the "changxingyyd"
        // intents caught in startActivity.
        intentController.innerDispatch(intent);
    }

    @Override
    public boolean isPaused() {
        return mIsPause;
    }

    @Override
    public MapView getMapView() {
        return mMapView;
    }

    public static boolean getIsActivityCreated() {
        return isActivityCreated;
    }

    /**
     * Holds the activity weakly, so delayed messages do not keep a destroyed activity in memory; a
     * message arriving after the activity is gone is ignored.
     */
    static class InnerHandler extends Handler {
        private WeakReference<NewMapActivity> mReference;

        private InnerHandler(NewMapActivity newMapActivity) {
            mReference = new WeakReference<>(newMapActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference == null || mReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DELAY_SHOWTOAST:
                    // The toast appears only if this activity is still the top activity when the
                    // message arrives and the stored "ajx_hijackSave" setting, true by default,
                    // allows it.
                    Activity activity = AMapAppGlobal.getTopActivity();
                    if (!(activity instanceof NewMapActivity)) {
                        return;
                    }
                    MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
                    boolean isHijackBackstageSave = mapSharePreference.getBooleanValue("ajx_hijackSave", true);
                    if (isHijackBackstageSave) {
                        ToastHelper.showLongToast(activity.getResources().getString(R.string.app_name) + "已进入后台");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Destroy work after init: logs are handled, Ajx is torn down, the location listener added on
     * resume is removed, the map is destroyed, upgrade work is cancelled, and the listeners and
     * receiver are released.
     */
    private void onDestroyOver() {
        OfflineActionLog.a();
        OfflineActionLog.d();
        AjxInit.destroy();

        if (mCustomGpsOverlay != null) {
            // 关闭定位
            LocationSDK.getInstance().removeLocationChangedListener(
                    mCustomGpsOverlay);
            mCustomGpsOverlay.onDestroy();
        }
        isActivityCreated = false;
        mHandler.removeCallbacksAndMessages(null);

        // mapview
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        Ajx3UpgradeManager.getInstance().cancel();
        if (AjxFileUtils.isMultiCP()){
            Ajx3UpgradeManager.getInstance().cancelCP();
        }
        removeFrontAndBackListenerIfExist();
        unregisterBroadcast();
        // With low storage onCreate skips the full setup, so the teardown of the update model
        // and pages is skipped.
        if (!isDataFreeLow) {
            // This branch ends with System.exit(0), so the code after onDestroyOver in
            // onActivityDestroy runs only when onDestroyOver was skipped or storage was low.
            mAppUpdateModel.onDestory();
            //统一处理
            StartProcessManager.getInstance().startProcessActivityDestroyTask();
            mMvpActivityContext.getPages().callDestroy();
            if (mActivityStateDispatch != null) {
                mActivityStateDispatch = null;
            }
            Ajx.getInstance().stopService(LocalRes.AJX_SERVICE_PATH);
            System.exit(0);
        }
    }

    @Override
    protected void onActivityDestroy() {
        // While a repair is pending nothing here runs and the process is not ended.
        if(!mCleanHelper.mNeedRepair){
            if (mInitted) {
                onDestroyOver();
            }
            DailyPerfAppInitTimeRecorder.reset();
            if (mPermissionManager != null) {
                mPermissionManager.onActivityDestroy();
            }
            System.exit(0);
        }
    }
    ///////////////////////////////////////End ActivityLifeCycle/////////////////////////////////////////


    /**
     * 检查GPS开关
     */
    private void checkGpsOps() {
        // The GPS status is checked again when startDefaultFragment runs and when request code
        // 12368 returns.
        if (Utils.getGpsStatus(getApplication())) {
            isFisrtStartApp();
        }

    }

    private boolean isFisrtStartApp() {
        return false;
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // The receiver is created in initInner, and this runs only from onResumeOver after init,
        // so it is never registered while still null.
        if (!mHasRegisterReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(bReceiver, filter);
            mHasRegisterReceiver = true;
        }
    }

    /**
     * 取消广播监听
     */
    private void unregisterBroadcast() {
        // Calling this when nothing is registered only resets the flag.
        if (mHasRegisterReceiver) {
            unregisterReceiver(bReceiver);
        }
        mHasRegisterReceiver = false;
    }

    /***
     * 车机时候定位放到后台
     */
    private boolean isLocateBackGround() {
        // Package type 1 keeps location running when the screen turns off.
        return RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1;
    }

    private void judgeFromHistory(Intent intent) {
        // A launch from the recents list carries the intent that first opened the task; clearing
        // its data and action keeps that old scheme from being dispatched again.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            //从最近任务启动时清除旧的scheme数据
            intent.setData(null);
            intent.setAction("");
            intent.putExtras(new Bundle());
        }
    }

    ////////////////////////////////////////权限处理////////////////////////////////////////////////////////////////////
    @Override
    public void setPermissionRequestListener(PermissionUtil.PermissionRequestCallback callback) {
        // Stored for the result of request code 1, handled in onRequestPermissionsResult.
        this.permissionRequestCallback = callback;
    }

    @Override
    public void setPermissionRequestPageListener(PermissionUtil.PermissionRequestCallback callback) {
        this.permissionRequestPageCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mPermissionManager != null){
            mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if(requestCode == 1){
            List<String> failList = new ArrayList<String>();
            for(int i=0;i<permissions.length;i++){
                if(grantResults[i] !=PackageManager.PERMISSION_GRANTED){
                    failList.add(permissions[i]);
                }
            }

            boolean isAllApply = failList.size()>0?false:true;

            if(permissionRequestCallback != null){
                PermissionUtil.PermissionRequestCallback callback = permissionRequestCallback;
                permissionRequestCallback = null;
                callback.callback(isAllApply);
            }
        }
    }
    /////////////////////////////////////权限处理///////////////////////////////////////////

    // 写设置权限申请结果，拒绝时提示并可重新申请
    PermissionUtil.PermissionRequestCallback mInitRequestWrittingCallback = new PermissionUtil.PermissionRequestCallback() {
        @Override
        protected void run() {
            if (!mInitted) {
                init();
            } else if (mHasAjxShow) {
                onAjxShow();
            }
        }

        @Override
        protected void reject() {
            // A denial before init shows a dialog whose OK asks again with this same callback and
            // whose Cancel ends the process; after init a denial does nothing.
            if (!mInitted) {
                Runnable retryRun = new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtil.checkWritingPermission(NewMapActivity.this,
                                NewMapActivity.this.mInitRequestWrittingCallback);
                    }
                };
                // The placeholder "XXXX" in the joined text is replaced with the app name.
                String message = (ResUtil.getString(R.string.permission_tip_write_settings2) + ","
                        + ResUtil.getString(R.string.permission_dialog_tip)).replace("XXXX", AppIdUtil.getAppName());
                showMessageOKCancel(message, retryRun, defaultCancelRun);
            }
        }
    };

    // 展示权限提示
    private Runnable defaultCancelRun = new Runnable() {
        @Override
        public void run() {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Builds a dialog that cannot be cancelled, with two buttons; each button dismisses it before
     * running its Runnable, and a null Runnable only dismisses. An exception from show() is
     * printed and the dialog is dropped.
     */
    private void showMessageOKCancel(String message, final Runnable sureRun, final Runnable cancelRun) {
        AlertDialogCompat alertDialogCompat = new AlertDialogCompat(this);
        alertDialogCompat.setTitle(message);
        alertDialogCompat.setPositiveButton(R.string.sure,
                new AlertDialogCompatInterface.OnClickListener() {
                    @Override
                    public void onClick(AlertDialogCompat dialog, int which) {
                        dialog.dismiss();
                        if (sureRun != null) {
                            sureRun.run();
                        }
                    }
                });
        alertDialogCompat.setNegativeButton(R.string.cancel, new AlertDialogCompatInterface.OnClickListener() {

            @Override
            public void onClick(AlertDialogCompat dialog, int which) {
                dialog.dismiss();
                if (cancelRun != null) {
                    cancelRun.run();
                }
            }
        });
        alertDialogCompat.setCancelable(false);
        alertDialogCompat.create();
        try {
            alertDialogCompat.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    ///////////////////////////////////////沉浸栏兼容//////////////////////////////////////////////////////////

    @Override
    public void addStatusbarView(View view, LinearLayout.LayoutParams params) {
        // The view is added only when both it and its params are non-null. The top container then
        // gets the status bar height and becomes visible, and the window switches to fullscreen so
        // the added view replaces the system bar.
        int statusbarHeight = ScreenUtil.getStatusBarHeight(this);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_view);
        if (view != null && params != null) {
            topLayout.addView(view, params);
            ViewGroup.LayoutParams topLills = topLayout
                    .getLayoutParams();
            topLills.height = statusbarHeight;
            topLayout.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean haveStatusbarView() {
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_view);
        // True only when the top container exists, is visible and has at least one child.
        return topLayout != null && topLayout.getChildCount() > 0 && topLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void removeStatusbarView() {
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_view);
        View layout = findViewById(R.id.fragment_container);
        // Nothing is removed until the MapView exists, so before initGLMapView a status bar view
        // that was added stays in place.
        if (topLayout != null && layout != null && mMapView != null) {
            topLayout.removeAllViews();
            topLayout.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void dispatchIntent() {
        if (intentController != null) {
            Intent intent = getIntent();
            // A held mSchemeIntent wins only when getIntent() is null or has neither data nor
            // action; an intent with any action, such as a launcher intent with ACTION_MAIN, is
            // used as is.
            final Intent finalIntent = mSchemeIntent != null &&
                    (intent == null || (intent != null && intent.getData() == null &&
                            intent.getAction() == null)) ? mSchemeIntent : intent;
            //处理scheme
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 150 ms later through mHandler, so onExitAppConfirmed and onDestroyOver
                    // can cancel it, and it is skipped if the activity is finishing.
                    if (!NewMapActivity.this.isFinishing()) {
                        if (null != finalIntent) {
                            //需离线存储的scheme intent
                            if (null == AMapPageUtil.getPageContext()) {
                                offLineIntent = finalIntent;
                            }
                            intentController.innerDispatch(finalIntent);
                        } else {
                            // This branch is only reached with a null intent, which is passed to
                            // outerDispatch as is.
                            intentController.outerDispatch(finalIntent);
                        }
                        mSchemeIntent = null;
                    }
                }
            }, DELAY_TIME_DISPATCH_INTENT);
        }
    }

    private void startPatchChecker() {
        // Started from onResumeOver, so it can be called on every resume that passes the hot-fix
        // checks.
        AjxInit.recordLogs("startPatchChecker");
        TinkerUpdateChecker.getInstance(this).start();
    }

//以下是缓存多次算路的数据
    ArrayList<RouteRequestTask> routeRequestTasks = new ArrayList<RouteRequestTask>();

    /**
     * Receives the drive-route result for one task and draws it. The constructor stores the
     * listener on its task, so later calls can finish the search from the task alone.
     */
    public class RouteSearchModuleTaskListener implements RouteSearch.OnRouteSearchListener {
        private RouteRequestTask mRouteRequestTask;
        private DrivingRouteOverlay mDrivingRouteOverlay;

        RouteSearchModuleTaskListener(RouteRequestTask routeRequestTask) {
            mRouteRequestTask = routeRequestTask;
            //将listener引用传入mRouteRequestTask本地缓存，便于算路被其他路线取代时，
            // 由NewMapActivity.showInitDriverRoute
            //来被动结束算路
            mRouteRequestTask.mRouteSearchModuleTaskListener = this;
        }

        /**
         * Marks the task deprecated and finished only while the task list is not empty, then
         * removes the drawn route if one exists.
         */
        void finishTask() {
            if (routeRequestTasks.size() > 0 && mRouteRequestTask != null) {
                mRouteRequestTask.mIsDeprecateded = true;
                mRouteRequestTask.taskFinished = true;
            }
            if (mDrivingRouteOverlay != null) {
                mDrivingRouteOverlay.removeFromMap();
            }
        }

        //算路成功后绘制路线并缩放到路线范围
        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            // Results for a finished task are dropped, so a route that arrives after a newer
            // request has replaced it is never drawn. Only the first path is used, drawn with the
            // task's start and end icons and framed with the task's margins.
            if (null != mRouteRequestTask && !mRouteRequestTask.taskFinished && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }

                mDrivingRouteOverlay = new DrivingRouteOverlay(
                        mMapView.getMap(), drivePath, mRouteRequestTask.mStartLatLng, mRouteRequestTask.mEndLatLng, mRouteRequestTask.mStartBitmap, mRouteRequestTask.mEndBitmap);
                mDrivingRouteOverlay.addToMap();
                mDrivingRouteOverlay.showStartEndPoint();
                mDrivingRouteOverlay.zoomToSpan(mRouteRequestTask.mMarginLeft, mRouteRequestTask.mMarginTop, mRouteRequestTask.mMarginRight, mRouteRequestTask.mMarginBottom);

            }
        }

        @Override
        public void onBusRouteSearched(BusRouteResult result, int errorCode) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int errorCode) {

        }

    }

    /**
     * 结束创建时间早于beforeTime的算路任务
     *
     * @param beforeTime
     */
    public void cancelRouteSearchTask(long beforeTime) {
        for (RouteRequestTask routeRequestTask : routeRequestTasks) {
            // A task created in the same millisecond as the cancel is ended too.
            if (routeRequestTask.mTaskCreateTime <= beforeTime) {
                if (routeRequestTask.mRouteSearchModuleTaskListener != null) {
                    routeRequestTask.mRouteSearchModuleTaskListener.finishTask();
                } else if (routeRequestTask.mDrivingRouteOverlay != null) {
                    routeRequestTask.taskFinished = true;
                    routeRequestTask.mDrivingRouteOverlay.removeFromMap();
                }
            }
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The Ajx SDK version is logged once the enter animation finishes.
        AjxInit.recordLogs("onEnterAnimationComplete:AjxSdkVersion" + NetworkParam.getAjxSDKVersion());
    }

    /**
     * 展示对应开始算路任务的路线
     *
     * @param requestTask
     */
    public void showInitDriverRoute(final RouteRequestTask requestTask) {
        if (mMapView == null || mMapView.getMap() == null) {
            return;
        }
        routeRequestTasks.add(requestTask);
        long maxTime = 0;
        for (RouteRequestTask routeRequestTask : routeRequestTasks) {
            maxTime = routeRequestTask.mTaskCreateTime > maxTime ? routeRequestTask.mTaskCreateTime : maxTime;
        }

        RouteRequestTask showTask = null;
        for (RouteRequestTask routeRequestTask : routeRequestTasks) {
            if (routeRequestTask.mTaskCreateTime != maxTime) {
                if (routeRequestTask.mIsShowRoute) {
                    // Tasks that search for a route are ended through their listener. Marker-only
                    // tasks are marked here directly, so the sweep below removes them.
                    if (routeRequestTask.mRouteSearchModuleTaskListener != null) {
                        routeRequestTask.mRouteSearchModuleTaskListener.finishTask();
                    }
                } else if (routeRequestTask.mDrivingRouteOverlay != null) {
                    routeRequestTask.mIsDeprecateded = true;
                    routeRequestTask.taskFinished = true;
                    routeRequestTask.mDrivingRouteOverlay.removeFromMap();
                }
            } else {
                showTask = routeRequestTask;
            }
        }
        for (int i = 0; i < routeRequestTasks.size(); i++) {
            RouteRequestTask routeRequestTask = routeRequestTasks.get(i);
            if (routeRequestTask.mIsDeprecateded) {
                // Removing while counting up skips the next element, so the index is stepped back
                // to check that position again.
                routeRequestTasks.remove(routeRequestTask);
                i--;
            }
        }
        if (null != showTask) {
            // A task that does not request a route gets only start and end markers on a null path
            // and is framed by those points. Otherwise an async drive search starts with strategy
            // 1, no passing points, no avoid areas and an empty avoid-road string, and its
            // listener draws the result.
            if (!showTask.mIsShowRoute) {

                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        mMapView.getMap(), null, showTask.mStartLatLng, showTask.mEndLatLng, showTask.mStartBitmap, showTask.mEndBitmap);
                showTask.mDrivingRouteOverlay = drivingRouteOverlay;
                drivingRouteOverlay.showStartEndPoint();
                drivingRouteOverlay.zoomToSpanWithoutBounds(showTask.mMarginLeft, showTask.mMarginTop, showTask.mMarginRight, showTask.mMarginBottom);
            } else {
                RouteSearchModuleTaskListener routeSearchModuleTaskListener = new RouteSearchModuleTaskListener(showTask);
                RouteSearch routeSearch = new RouteSearch(AMapAppGlobal.getApplication());
                routeSearch.setRouteSearchListener(routeSearchModuleTaskListener);
                LatLonPoint from = new LatLonPoint(showTask.mStartLatLng.latitude, showTask.mStartLatLng.longitude);
                LatLonPoint to = new LatLonPoint(showTask.mEndLatLng.latitude, showTask.mEndLatLng.longitude);

                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 1, null, null, "");
                routeSearch.calculateDriveRouteAsyn(query);
            }
        }

    }

    /**
     * Gives the page framework in Settings access to the app's exception printing.
     */
    static class CatchExceptionUtilProxy implements Settings.ICatchExceptionUtilProxy {
        @Override
        public void normalPrintStackTrace(Throwable e) {
            CatchExceptionUtil.normalPrintStackTrace(e);
        }
    }

    /**
     * Gives the page framework in Settings access to the app's timing log.
     */
    static class LogUploadUtilProxy implements Settings.ILogUploadUtilProxy {
        @Override
        public void recordTime(String key, String name, String action) {
            LogUploadUtil.recordTime(key, name, action);
        }
    }

    /**
     * Records each resumed page that is an IPageContext in the navigation history.
     */
    static class NodeFragmentLifeCycleCallback implements Settings.INodeFragmentLifeCycleCallback {
        @Override
        public void onResume(Page fragment) {
            if (fragment instanceof IPageContext) {
                NavHistoryHelper.FragmentNav((IPageContext) fragment);
            }
        }
    }

    static class ScreenSettingProxy implements Settings.IScreenSettingProxy {

        @Override
        public boolean isKeepScreenOn() {
            // Pages are never told to keep the screen on; orientation follows
            // NormalUtil.isForcePortrait.
            return false;
        }

        @Override
        public boolean isForcePortrait() {
            return NormalUtil.isForcePortrait();
        }
    }

    /**
     * Once the bound keep-alive service connects, sets its notification: the route-car channel,
     * the app icon, a title with "XXXX" replaced by the app name, and the running text. The cast
     * assumes the binder is the service's own MyBinder.
     */
    class KeepAliveServiceConnection implements ServiceConnection {

        private KeepAliveServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KeepAliveService.MyBinder binder = (KeepAliveService.MyBinder) service;
            KeepAliveService backStageService = binder.getService();
            backStageService.updateBackStageInfo(
                    NotificationChannelIds.ROUTE_CAR,
                    R.drawable.v3_icon,
                    getResources().getString(R.string.autonavi_app_name_in_route)
                            .replace("XXXX", AppIdUtil.getAppName())
                    ,
                    NewMapActivity.this.getResources().getString(R.string.app_running));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Copies native libraries from external storage into the app. isAlreadyStart is true only
     * while the copy runs. When the copy returns a non-empty report, a dialog on the UI thread
     * offers a restart.
     */
    class CopyThread extends Thread {

        public boolean isAlreadyStart = false;

        private CopyThread() {
        }

        @Override
        public void run() {
            isAlreadyStart = true;
            String report = null;

            try {
                // An IOException leaves the report null, so no dialog is shown.
                report = DebugFileUtils.copyLibsFromSdcardToApppkg();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isAlreadyStart = false;

            if (!TextUtils.isEmpty(report)) {
                final String tips = report;
                NewMapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewMapActivity.this);
                        builder.setTitle(".So update ");
                        builder.setPositiveButton("重启加载新库", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MapApplication.getContext(), SplashActivity.class);
                                // The restart intent is a PendingIntent for SplashActivity; the
                                // alarm fires it 1000 ms after the click, and the process is then
                                // killed, so the app restarts with the copied libraries.
                                PendingIntent restartIntent = PendingIntent.getActivity(MapApplication.getContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

                                //1秒后重启，然后退出程序
                                AlarmManager alarmManager = (AlarmManager) MapApplication.getContext().getSystemService(Context.ALARM_SERVICE);
                                if (alarmManager != null) {
                                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
                                }

                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage(tips);
                        // Any exception from show() is passed to the crash reporter instead of
                        // crashing the background copy flow.
                        try {
                            builder.show();
                        } catch (Exception e) {
                            CaughtExceptionReporter.b(e);
                        }
                    }
                });
            }
        }
    }
}
