/*
 * Gates app start-up on the user's acceptance of the privacy terms and base permissions, then
 * hands off to the main map screen and finishes itself. On a first run without grants it shows an
 * explanation page whose accept button saves the choices and asks the permission manager to
 * request permissions, and the grant callback then calls init(). Otherwise configPermissionChecker
 * goes straight to checkPermission, which calls init() at once when everything is granted. init()
 * is guarded by mInit, so the hand-off in startMap runs at most once per instance. A local
 * broadcast carrying a start timestamp makes any older splash instance finish when a new one
 * starts, and backType decides whether onDestroy ends the process.
 */
package com.autonavi.business.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.amap.api.navi.AMapNavi;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.app.CrashCleanHelper;
import com.autonavi.business.app.DailyPerfAppInitTimeRecorder;
import com.autonavi.business.app.XingPanAppStartRecordLog;
import com.autonavi.business.application.BaseMapApplication;
import com.autonavi.business.application.MapApplication;
import com.autonavi.business.permission.GrantSuccessCallback;
import com.autonavi.business.permission.PermissionManager;
import com.autonavi.business.permission.PermissionModel;
import com.autonavi.business.permission.WebViewDialog;
import com.autonavi.business.tts.TtsManager;
import com.autonavi.business.views.immersionbar.ImmersionBar;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.utils.AppIdUtil;
import com.autonavi.foundation.utils.CommonUtils;
import com.autonavi.foundation.utils.DataFreeChecker;
import com.autonavi.foundation.utils.HardWareInfoUtil;
import com.autonavi.foundation.utils.LaunchLogger;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.NetworkUtil;
import com.autonavi.foundation.utils.PerformanceCmdHandler;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.foundation.widgets.AlertDialogCompat;
import com.autonavi.foundation.widgets.AlertDialogCompatInterface;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.ui.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CaughtExceptionReporter;

/**
 * 闪屏页面
 */
public class SplashActivity extends AMapBaseActivity implements PermissionUtil.IPermissionRequestListener {
    /**
     * Tag string for this screen, public so other code can refer to it.
     */
    public final static String TAG = "SplashActivity";

    /**
     * Message code that InnerHandler reacts to by trying to open the map screen.
     */
    public static final int MSG_START_MAP = 0;
    /**
     * Preference keys that hold the version name and code that the hardware info was last
     * collected for.
     */
    public static final String HARDWARE_INFO_KEY_VERSIONNAME = "hardware_log_version_name";
    public static final String HARDWARE_INFO_KEY_VERSIONCODE = "hardware_log_version_code";

    /**
     * Set to true on the first pass through init(); every path into init() checks it, so the map
     * is opened only once.
     */
    private boolean mInit = false;
    /**
     * Set through setPermissionRequestPageListener and used once in onActivityResult, then
     * cleared.
     */
    private PermissionUtil.PermissionRequestCallback permissionRequestPageCallback = null;
    /**
     * Handler that holds the activity only weakly. Its pending work is dropped in onStop when
     * finishing and again in onDestroy.
     */
    private final Handler mHandler = new InnerHandler(this);
    /**
     * Decides whether a crash clean-up is needed. Most lifecycle methods check its mNeedRepair
     * flag and skip their usual work when it is set.
     */
    @SuppressWarnings("deprecation")
    private CrashCleanHelper mCleanHelper = new CrashCleanHelper(this);
    
    /**
     * Local broadcast action that new splash instances send to tell older ones to close.
     */
    private static final String ACTION_SPLASH_MULTI_INST = "com.autonavi.minimap.action.splash_multi_inst";
    private static final String KEY_START_TIME = "startTime";
    /**
     * Registered only when no crash clean-up is needed, so it may still be null when
     * unregisterMultiInstReceiver runs.
     */
    private BroadcastReceiver mMultiInstReceiver;
    
    /**
     * Time at which this instance sent its multi-instance broadcast. It lets onNewInst ignore a
     * broadcast carrying the same time.
     */
    private long mStartTime;
    /**
     * 销毁时是否结束进程
     */
    private boolean backType = false;
    /**
     * Built in configPermissionChecker from the permission list. The camera row can add or remove
     * entries in its list later.
     */
    private PermissionManager mPermissionManager;
    /**
     * Set asynchronously by the cutout check on API 28 and later, and passed to the agreement
     * WebViewDialog. It stays false until that check reports.
     */
    private boolean mIsNotchSizeScreen = false;

    /**
     * 请求写入权限
     */
    PermissionUtil.PermissionRequestCallback mInitRequestWrittingCallback = new PermissionUtil.PermissionRequestCallback() {
        // Write-settings callback: on success, initialise unless already done; on refusal, show a
        // dialog whose confirm asks again with this same callback and whose cancel ends the
        // process.
        @Override
        protected void run() {
            // 不要重复初始化
            if (!mInit) {
                init();
            }
        }

        @Override
        protected void reject() {
            // 不要重复init
            if (!mInit) {
                // The retry passes this callback back in, so a user who keeps refusing sees the
                // same dialog again.
                Runnable retryRun = new Runnable() { // 点确定重新请求
                    @Override
                    public void run() {
                        PermissionUtil.checkWritingPermission(SplashActivity.this, SplashActivity.this.mInitRequestWrittingCallback);
                    }
                };
                // The two tip strings are joined with a comma, and the XXXX placeholder is then
                // replaced with the app name.
                String message = ResUtil.getString(R.string.permission_tip_write_settings2) + "," + ResUtil.getString(R.string.permission_dialog_tip);
                message = message.replace("XXXX", AppIdUtil.getAppName());
                showMessageOKCancel(message, retryRun, defaultCancelRun);
            }
        }

    };

    /**
     * Opens this app's system settings page, then finishes and kills the process so that start-up
     * begins again once the user returns.
     */
    private Runnable defaultSureRun = new Runnable() {
        @Override
        public void run() {
            // 打开应用设置页后退出
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);

            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Finishing alone would leave the process running, so it is killed as well.
     */
    private Runnable defaultCancelRun = new Runnable() {
        @Override
        public void run() {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };
    /**
     * The agreement dialog currently showing, if any. Back presses dismiss it first.
     */
    private WebViewDialog mDialog;
    /**
     * Runs when the permission manager reports that the grants succeeded. It marks base
     * permissions ready before initialising, so code run later can read that flag.
     */
    private GrantSuccessCallback mGrantSuccessCallback = new GrantSuccessCallback() {
        @Override
        public void onGrantSuccess() {
            //如果同意使用则
            PermissionUtil.BasePermissionReady = true;
            if (!mInit) {
                init();
            }
        }
    };

    /**
     * Order matters here: launch tracing and timing segments are recorded before super.onCreate,
     * and the permission flow is set up before the crash clean-up check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LaunchLogger.startMethodTracing("Splash");
        DailyPerfAppInitTimeRecorder.onSegmentEnd("SplashActivity-onCreate");
        XingPanAppStartRecordLog.setAPPSplash();
        XingPanAppStartRecordLog.setFrom(MapApplication.isLaunchStartApp);
        super.onCreate(savedInstanceState);

        // When the app task already exists and a launcher tap has only brought it forward, this
        // extra splash finishes, so the existing task resumes rather than starting over.
        if (!isTaskRoot()) {
            Intent i = getIntent();
            if (i != null) {
                final int flags = i.getFlags();
                // Both conditions are required. A non-root splash started by a deep link or from
                // history carries on and passes its intent to the map screen.
                if (isFromLauncher() && (flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
                    finish();
                    return;
                }
            }
        }

        // Runs before the clean-up check, so the explanation page or the permission requests
        // appear even when a repair is pending.
        configPermissionChecker();
        // The multi-instance receiver, the storage check and the hardware log all run only when no
        // crash clean-up is needed.
        if (!mCleanHelper.checkNeedClean()) {
            registerMultiInstReceiver();
            // When free storage is low, the dialog shown by the checker takes over and the rest of
            // start-up is skipped.
            if (DataFreeChecker.checkDataFreeSpaceLowAndShowDlg(this)) {
                // Storage is low: the dialog is shown, and closing it ends the app.
            } else {
                checkHardwareInfoLog();
                Application application = this.getApplication();
                CrashLogUtil.initAppLunchForeground(application);
                DailyPerfAppInitTimeRecorder.onSegmentEnd("SplashActivity-onCreated");
            }
        }
    }

    /**
     * Turns on extra GPS data for the navigation instance, then initialises the location SDK and
     * starts locating. It is called only after the privacy terms are accepted or already granted.
     */
    private void initAmapNavi() {
        AMapNavi.getInstance(this).setIsUseExtraGPSData(true);
        //初始化定位SDK
        LocationSDK.getInstance().init();
        //打开定位
        LocationSDK.getInstance().startLocation();
    }

    /**
     * 首次进入且未授权时显示隐私与权限说明页，否则直接检查权限
     */
    private void configPermissionChecker() {
        // The first-request flag defaults to true, so a fresh install without the stored value
        // takes the first-run branch.
        MapSharePreference sharedPreferences = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // The manager is built before any branch, so both the explanation page and checkPermission
        // can use it.
        mPermissionManager = constructPermissionManager(sharedPreferences);
        
        // Only a first run decides between the explanation page and an early navigation start;
        // later runs go straight to checkPermission.
        if (sharedPreferences.getBooleanValue("SP_FIRST_REQUESTED", true)) {
            // When terms or base permissions are missing, the page is shown and the method
            // returns; checkPermission is not reached until the accept button sets the grant
            // callback.
            if (!PermissionManager.isBasePermissionAndPrivacyGranted(this)) {
                //显示权限说明页
                WingApplication.startAPP = true;
                // The page layout must be set before initViews and initListeners look up their
                // views.
                setContentView(R.layout.activity_splash_new);
                // Dark status bar icons on this page. The dialog dismiss listener restores this
                // setting after a dialog changes it.
                ImmersionBar.with(this).statusBarDarkFont(true).init();
                // Display cutout insets exist only from API 28, so the notch check runs there
                // only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getNotchParams(new NotchSizeCallback() {
                        @Override
                        public void callback(boolean isNotchSize) {
                            mIsNotchSizeScreen = isNotchSize;
                        }
                    });
                }
                initViews();
                initListeners();
                return;
            } else {
                //已授权权限，初始化导航引擎
                initAmapNavi();
            }
        }
        // Reached on later runs, and on a first run once everything is already granted, in which
        // case navigation has just been started above.
        checkPermission(false);
    }

    /**
     * Builds the required permission list: location (fine with coarse), storage (read with write),
     * phone state, and camera only for package type 1 when the camera preference is true, which it
     * is by default. For example, type 1 with the preference unset gives four entries, while any
     * other type gives three.
     */
    private PermissionManager constructPermissionManager(MapSharePreference sharedPreferences) {
        List<PermissionModel> modelList = new ArrayList<>();
        modelList.add(new PermissionModel(Manifest.permission.ACCESS_COARSE_LOCATION,
                getString(R.string.permission_explain_location),
                Manifest.permission.ACCESS_FINE_LOCATION));
        modelList.add(new PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.permission_explain_storage),
                Manifest.permission.READ_EXTERNAL_STORAGE));
        modelList.add(new PermissionModel(Manifest.permission.READ_PHONE_STATE,
                getString(R.string.permission_explain_phone_state)));
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1 &&
                sharedPreferences.getBooleanValue("SP_REQUESTED_CAMERA", true)) {
            modelList.add(new PermissionModel(Manifest.permission.CAMERA,
                    getString(R.string.permission_explain_camera)));
        }
        // The manager keeps this list, and the camera row later changes it through
        // getRequiredPermissions.
        return new PermissionManager(this, modelList);
    }

    /**
     * With reject false, missing grants start the permission manager flow. With reject true,
     * init() still runs but marks base permissions as not ready, so start-up can go on with
     * reduced access.
     */
    private void checkPermission(boolean reject) {
        // Speech is initialised only for package type 1, and only when the TTS is not already
        // ready, so it is not started twice.
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1 &&
                TtsManager.getInstance().TTS_GetInitState() != TtsManager.STATE_READY) {
            //初始化语音
            TtsManager.getInstance().InitializeTTs();
        }
        
        // When everything is already granted, init() runs at once and no dialog is shown.
        if (PermissionManager.isBasePermissionAndPrivacyGranted(this)) {
            //如果同意使用则
            PermissionUtil.BasePermissionReady = true;
            init();
        } else if (!reject) {
            if (mPermissionManager != null) {
                mPermissionManager.setCallback(mGrantSuccessCallback).tryCheckPermission();
            }
        } else {
            // The ready flag is cleared before init(), so code run later can see that permissions
            // were refused.
            PermissionUtil.BasePermissionReady = false;
            init();
        }
    }

    /**
     * Collects hardware info once per app version by comparing the stored version name with the
     * current one.
     */
    private void checkHardwareInfoLog() {

        MapSharePreference sp = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);

        String version = sp.getStringValue(HARDWARE_INFO_KEY_VERSIONNAME, "");
        String newVersion = CommonUtils.getAppVersionName();
        int newVersionCode = CommonUtils.getAppVersionCode();
        // Only the name is compared. A change in version code alone does not trigger collection.
        boolean isUpdate = !(version.equals(newVersion));

        // The new version is written before collecting, so a failure during collection does not
        // make it run again on every start.
        if (isUpdate) {
            sp.putStringValue(HARDWARE_INFO_KEY_VERSIONNAME, newVersion);
            sp.putIntValue(HARDWARE_INFO_KEY_VERSIONCODE, newVersionCode);
            new HardWareInfoUtil(getApplicationContext()).getHardWareInfoStr(true);
        }
    }

    /**
     * Both branches only call super.onPause; the repair flag changes nothing here.
     */
    @Override
    protected void onPause() {
        if (mCleanHelper.mNeedRepair) {
            super.onPause();
            return;
        } else {
            super.onPause();
        }
    }

    /**
     * When a repair is pending, the launch-time record and the resume timing segment are skipped.
     */
    @Override
    protected void onResume() {
        if (mCleanHelper.mNeedRepair) {
            super.onResume();
            return;
        } else {
            super.onResume();
            recordFirstLaunchTime();
            DailyPerfAppInitTimeRecorder.onSegmentEnd("SplashActivity-onResumed");
        }
    }

    @Override
    public void setPermissionRequestListener(PermissionUtil.PermissionRequestCallback permissionRequestCallback) {
    }

    /**
     * Stores the callback for the write-settings page result, which onActivityResult delivers
     * once.
     */
    @Override
    public void setPermissionRequestPageListener(PermissionUtil.PermissionRequestCallback permissionRequestCallback) {
        permissionRequestPageCallback = permissionRequestCallback;
    }

    /**
     * Returning false turns off the search UI on this screen.
     */
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    /**
     * Returning null turns off text-selection and other action modes on this screen.
     */
    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

    /**
     * Single entry point to the hand-off. Both the grant callback and checkPermission call it.
     */
    private void init() {
        // The flag is set before any work, so a second call made during start-up returns at once.
        if (mInit) return;
        mInit = true;
        // Lets the performance command handler read the launch intent before the map screen
        // starts.
        PerformanceCmdHandler.handle(getIntent());
        // Both branches call startMap, so the map screen's creation state does not change the
        // result.
        if (NewMapActivity.getIsActivityCreated()) {
            startMap();
        } else {
            startMap();
        }
    }

    @Override
    protected void onRestart() {
        if (mCleanHelper.mNeedRepair) {
            super.onRestart();
            return;
        } else {
            super.onRestart();
        }
    }

    /**
     * Pending messages are cleared only when the activity is finishing or destroyed. A plain stop,
     * such as going to the background, keeps them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // See isActivityFinishing: a null activity, one that is finishing, or on API 17 and later
        // one that is destroyed counts as finishing.
        if (isActivityFinishing(this)) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When a repair is pending, only super.onDestroy and the optional exit run. Otherwise the
     * receiver, views, handler and permission manager are released first.
     */
    @Override
    protected void onDestroy() {
        if (mCleanHelper.mNeedRepair) {
            super.onDestroy();
            // backType is set by the "not use" button and by the back key, and makes closing the
            // splash end the whole process.
            if (backType) {
                System.exit(0);
            }
            return;
        } else {
            unregisterMultiInstReceiver();
            // Unbinds drawables from the decor view so they do not keep this destroyed activity in
            // memory.
            clearDecorView();
            mHandler.removeCallbacksAndMessages(null);
            if (mPermissionManager != null) {
                mPermissionManager.onActivityDestroy();
            }
            // The exit comes after super.onDestroy, so the framework finishes its teardown first.
            super.onDestroy();
            if (backType) {
                System.exit(0);
            }
        }
    }

    /**
     * Request code 1701 is matched to the write-settings page result. Code 1705 lets the
     * permission manager go on with its dialog sequence.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //写入权限设置页返回
        if (permissionRequestPageCallback != null && requestCode == 1701) {
            // The result is checked again here, since returning from the settings page does not
            // mean the permission was granted.
            boolean passed = true;
            if (!PermissionUtil.hasWritingPermission(this)) {
                ToastHelper.showLongToast(ResUtil.getString(R.string.permission_tip_write_settings));
                passed = false;
            }

            // The field is already known to be non-null inside this block, so this second check
            // always passes.
            if (permissionRequestPageCallback != null) {
                permissionRequestPageCallback.callback(passed);
            }
            // Cleared after use, so a later result with code 1701 does not call the same callback
            // again.
            permissionRequestPageCallback = null;
        }
        // Handled apart from the 1701 block, so a result can reach both paths.
        if (requestCode == 1705 && mPermissionManager != null) {
            mPermissionManager.continuesShowDialog();
        }
    }

    /**
     * Forwards the system result to the permission manager, which drives the grant callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        if (mPermissionManager != null) {
            mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 显示弹框
     *
     * @param message 标题
     * @param sureRun 确定操作
     * @param cancle  取消操作
     */
    private void showMessageOKCancel(String message, final Runnable sureRun, final Runnable cancle) {
        // Both buttons dismiss the dialog before running their action, and a null action only
        // closes the dialog.
        AlertDialogCompat compat = new AlertDialogCompat(this);
        compat.setTitle(message);
        compat.setPositiveButton(R.string.sure, new AlertDialogCompatInterface.OnClickListener() {
            @Override
            public void onClick(AlertDialogCompat dialog, int which) {
                dialog.dismiss();
                if (sureRun != null) {
                    sureRun.run();
                }
            }
        });

        compat.setNegativeButton(R.string.cancel, new AlertDialogCompatInterface.OnClickListener() {
            @Override
            public void onClick(AlertDialogCompat dialog, int which) {
                dialog.dismiss();
                if (cancle != null) {
                    cancle.run();
                }
            }
        });
        // Not cancelable, so the user must choose a button; back or an outside tap does not close
        // it.
        compat.setCancelable(false);
        compat.create();
        // A failure to show, for example when the window is already gone, is reported instead of
        // crashing start-up.
        try {
            compat.show();
        } catch (Exception exception) {
            CaughtExceptionReporter.b(exception);
        }

    }

    private void recordFirstLaunchTime() {
    }


    /**
     * Builds a fresh start intent and starts it from the given context.
     */
    public static void startActivity(Context context) {
        Intent intent = getStartIntent(null, context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Reuses the caller's intent when one is given, keeping its data and extras and changing only
     * the target class.
     */
    public static Intent getStartIntent(Intent intent, Context context) {
        if (null == intent) {
            intent = new Intent();
        }
        intent.setClass(context, SplashActivity.class);
        return intent;
    }

    /**
     * Opens the map screen and always finishes the splash, even when the start fails.
     */
    private void startMap() {
        Intent intent = null;
        // A launcher start needs no data, so a new intent is used. Other starts copy the incoming
        // intent so its deep-link data and extras reach the map screen.
        if (isFromLauncher()) {
            intent = new Intent(this.getApplicationContext(), NewMapActivity.class);
        } else {
            // Copying keeps the caller's action, data, flags and extras, and only the target class
            // changes.
            intent = new Intent(getIntent());
            intent.setClass(this.getApplicationContext(), NewMapActivity.class);
            if (getIntent() != null) {
                int flags = getIntent().getFlags();
                //从最近任务启动时，清除原有数据
                if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                    // An intent relaunched from recents still carries its old data. Clearing the
                    // data and setting an empty action keeps the map screen from acting on a stale
                    // request.
                    intent.setData(null);
                    intent.setAction("");
                    intent.putExtras(new Bundle());
                }
            }
        }
        try {
            // Forces the window out of full screen before the switch, so the map screen does not
            // take on this page's full-screen state.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            LaunchLogger.stopMethodTracing();
            DailyPerfAppInitTimeRecorder.onSegmentEnd("SplashActivity-goMap");
            // A missing activity is swallowed here, and the splash still finishes on the next
            // line.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        // Finishing in every case keeps the splash out of the back stack.
        this.finish();
    }

    /**
     * True only for an intent whose action is MAIN and whose categories include LAUNCHER. For
     * example, a VIEW intent with data returns false.
     */
    private boolean isFromLauncher() {
        if (!TextUtils.isEmpty(getIntent().getAction())
                && getIntent().getAction().contentEquals(Intent.ACTION_MAIN)
                && (getIntent().getCategories() != null)
                && (getIntent().getCategories().size() > 0)) {
            // Walks every category, since LAUNCHER need not be the first one in the set.
            Iterator<String> iter = getIntent().getCategories().iterator();
            while (iter.hasNext()) {
                if (iter.next().contentEquals(Intent.CATEGORY_LAUNCHER)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any throwable from unbinding is ignored, so teardown always goes on.
     */
    private void clearDecorView() {
        try {
            ViewUtil.unbindDrawables(this.getWindow().peekDecorView());
        } catch (Throwable rom) {
        }
    }

    /**
     * The broadcast is sent before this instance registers its receiver, so the instance does not
     * match its own announcement. The time check in onNewInst is a second guard.
     */
    private void registerMultiInstReceiver() {
        // Millisecond start time used as this instance's identity within the broadcast.
        mStartTime = System.currentTimeMillis();
        Intent intent = new Intent(ACTION_SPLASH_MULTI_INST);
        intent.putExtra(KEY_START_TIME, mStartTime);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // The receiver holds this activity only weakly.
        mMultiInstReceiver = new MultiInstReceiver(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMultiInstReceiver,
                new IntentFilter(ACTION_SPLASH_MULTI_INST));
    }
    
    /**
     * Safe to call when the receiver was never registered because a repair was pending.
     */
    private void unregisterMultiInstReceiver() {
        if (mMultiInstReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMultiInstReceiver);
        }
    }
    
    /**
     * Finishes this instance when another splash announces a different, positive start time, so
     * only the newest splash stays. A missing extra reads as 0 and is ignored.
     */
    private void onNewInst(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_SPLASH_MULTI_INST)) {
                long startTime = intent.getLongExtra(KEY_START_TIME, 0);
                if (startTime > 0 && startTime != mStartTime) {
                    finish();
                }
            }
        }
    }
    
    /**
     * Treats a null activity as finishing. Before API 17 the destroyed state cannot be queried, so
     * only isFinishing counts there.
     */
    private static boolean isActivityFinishing(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * Forwards the multi-instance broadcast to the activity while it still exists.
     */
    static class MultiInstReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so the registered receiver does not keep a finished activity in
         * memory.
         */
        private WeakReference<SplashActivity> mSplashActivity;
        public MultiInstReceiver(SplashActivity activity) {
            mSplashActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SplashActivity splashActivity = mSplashActivity.get();
            if (splashActivity != null) {
                splashActivity.onNewInst(intent);
            }
        }

    }

    /***
     * InnerHandler消息处理
     *
     */
    static class InnerHandler extends Handler {
        private WeakReference<SplashActivity> mReference;

        /**
         * Private constructor, used only by the handler field of the activity.
         */
        private InnerHandler(SplashActivity activity) {
            mReference = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped when the activity is gone or finishing, so startMap never
            // runs on a dead screen.
            if (null == mReference) {
                return;
            }

            SplashActivity activity = mReference.get();
            if (null == activity) {
                return;
            }
            if (isActivityFinishing(activity)) {
                return;
            }

            switch (msg.what) {
                case MSG_START_MAP: {
                    BaseMapApplication application = (BaseMapApplication) activity.getApplication();
                    // Opens the map when the map screen has finished or already exists. Otherwise
                    // the handler registers with the application and waits for a later message.
                    if (application.isNewMapActivityFinished() || NewMapActivity.getIsActivityCreated()) {
                        activity.startMap();
                    } else {
                        // 地图页尚未就绪，等待通知
                        application.registerHandler(this);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Only calls super; nothing extra is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The first back press closes an open agreement dialog. Otherwise the activity goes back and
     * marks itself for a process exit.
     */
    @Override
    public void onBackPressed() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            super.onBackPressed();
            // Set after super.onBackPressed has started finishing, so onDestroy reads it as true
            // and exits the process.
            backType = true;
        }
    }

    /**
     * Styles the accept and "not use" buttons, shows the camera row only for package type 1, and
     * fills in the icon, app name and agreement text.
     */
    private void initViews() {
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setColor(Color.parseColor("#DF0029"));
        // Both buttons use the same corner radius, 20 pixels.
        drawable1.setCornerRadius(20);
        findViewById(R.id.tv_accept).setBackground(drawable1);

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(getResources().getColor(R.color.v3_font_white));
        drawable2.setStroke(1, getResources().getColor(R.color.color_6B7886));
        drawable2.setCornerRadius(20);
        findViewById(R.id.tv_not_use).setBackground(drawable2);

        AppCompatTextView tvLocationContent = findViewById(R.id.tv_location_content);
        // The camera row stays hidden for other package types, matching
        // constructPermissionManager, which adds camera only for type 1.
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            findViewById(R.id.csl_photo).setVisibility(View.VISIBLE);
        }
        tvLocationContent.setText(getResources().getText(R.string.permission_location_content));

        findViewById(R.id.iv_icon).setBackground(getDrawable(R.drawable.v3_icon));
        AppCompatTextView tvName = findViewById(R.id.tv_app_name);
        tvName.setText(getResources().getString(R.string.app_name));

        highLightKeyWords();
    }


    /**
     * 高亮显示协议关键格式
     */
    private void highLightKeyWords() {
        // Turns the two bracketed agreement titles in the bottom sentence into red, clickable
        // links.
        AppCompatTextView tvDesc = findViewById(R.id.tv_bottom_desc);
        // A fully transparent highlight stops the link background from flashing when tapped.
        tvDesc.setHighlightColor(Color.parseColor("#00000000"));
        SpannableStringBuilder builder = new SpannableStringBuilder("请充分阅读并同意《用户协议》和《隐私协议》");
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#DF0029"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#DF0029"));
        // Offsets count back from the 21-character sentence. length − 13 = 8 and length − 7 = 14
        // cover the first bracketed title, and length − 6 = 15 to 21 covers the second, brackets
        // included.
        builder.setSpan(span1, builder.length() - 13, builder.length() - 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(span2, builder.length() - 6, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The empty updateDrawState keeps the red set above and adds no link underline.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }

            @Override
            public void onClick(@NonNull View widget) {
                peekUserAgreement();
            }
        }, builder.length() - 12, builder.length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indexes 16 to 20 cover only the privacy title's words, so a tap on the brackets does not
        // open it.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }

            @Override
            public void onClick(@NonNull View widget) {
                peekPrivacyAgreement();
            }
        }, builder.length() - 5, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDesc.setText(builder);
        // LinkMovementMethod is needed for a ClickableSpan to receive taps.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 查看隐私协议
     */
    private void peekPrivacyAgreement() {
        peekWithWebViewDialog(true);
    }

    /**
     * 查看用户协议
     */
    private void peekUserAgreement() {
        peekWithWebViewDialog(false);
    }

    /**
     * Opens one agreement page in a dialog: privacy when the flag is true, otherwise user terms.
     * It shows a toast and returns when there is no network, and does nothing while a dialog is
     * already showing.
     */
    public void peekWithWebViewDialog(boolean privacy) {
        if (!NetworkUtil.isNetworkConnected()) {
            ToastHelper.showToast("网络连接异常，请检查网络");
            return;
        }
        if (mDialog != null && mDialog.isShowing()) return;
        // The notch flag is passed on, so the dialog can adjust its layout for a display cutout.
        mDialog = new WebViewDialog(this, true, getUrl(privacy), mIsNotchSizeScreen);
        // Styles the dialog's own status and navigation bars. The dismiss listener below undoes
        // this.
        ImmersionBar.with(this, mDialog).navigationBarDarkIcon(true).init();//设置弹窗状态栏、底部虚拟区域
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //弹窗消失时，需要重新设置、销毁
                ImmersionBar.with(SplashActivity.this).statusBarDarkFont(true).init();
                ImmersionBar.destroy(SplashActivity.this, mDialog);
            }
        });
        // The dialog stays in mDialog after dismiss; isShowing is what lets a new one open.
        mDialog.show();
    }

    /**
     * Picks the role from the package type and appends the page kind to it. For example, type 1
     * with privacy true gives "driverPrivacyAgreement", and another type with false gives
     * "passengerAgreement".
     */
    private String getUrl(boolean privacy) {
        String roleName = RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1 ? "driver" : "passenger";
        String url = "https://h5.ride-service.example/agreement/index.html?tenantId=YOUR_TENANT_ID&code=" + roleName + (privacy ? "PrivacyAgreement" : "Agreement");
        return url;
    }

    /**
     * Wires the explanation page: refuse, accept, and the touch handlers on each permission row.
     */
    private void initListeners() {
        findViewById(R.id.tv_not_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exit before finishing, so onDestroy ends the process.
                backType = true;
                finish();
            }
        });

        findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts before the permissions are requested, once the user has
                // accepted the terms.
                initAmapNavi();
                MapSharePreference sharedPreferences = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
                // Clears the first-run flag, so later starts skip the explanation page.
                sharedPreferences.putBooleanValue("SP_FIRST_REQUESTED", false);
                // Saves the camera checkbox state, which constructPermissionManager reads on later
                // starts.
                sharedPreferences.putBooleanValue("SP_REQUESTED_CAMERA", ((AppCompatCheckBox) findViewById(R.id.rb_photo)).isChecked());
                // Records the agreed main version and the agreed flag together.
                updatePrivacyAgreeVersion();
                //接受后更新同意状态并检查权限，全部允许后在回调中初始化
                if (mPermissionManager != null) {
                    // init() is not called here; it runs from mGrantSuccessCallback once the
                    // manager reports success.
                    mPermissionManager.setCallback(mGrantSuccessCallback).tryCheckPermission();
                }
            }
        });
        // Storage, location and phone-state rows are base permissions. Touching them shows only a
        // toast: already granted, or cannot be unchecked.
        findViewById(R.id.csl_storage).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePermissionPool(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Returning false leaves the touch unconsumed, so normal view handling goes on.
                return false;
            }
        });

        findViewById(R.id.csl_location).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePermissionPool(Manifest.permission.ACCESS_COARSE_LOCATION);
                return false;
            }
        });

        // The camera row is the only optional one. An already granted camera shows a toast;
        // otherwise the checkbox flips and a camera entry is added to or removed from the
        // manager's list.
        findViewById(R.id.csl_photo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) ==
                        PackageManager.PERMISSION_GRANTED) {
                    showGrantedToast();
                } else if (mPermissionManager != null) {
                    AppCompatCheckBox cb_photo = findViewById(R.id.rb_photo);
                    cb_photo.setChecked(!cb_photo.isChecked());
                    if (cb_photo.isChecked()) {
                        // Adds to the live list held by the manager, so the next
                        // tryCheckPermission asks for camera too.
                        mPermissionManager.getRequiredPermissions().add(new PermissionModel(Manifest.permission.CAMERA,
                                getString(R.string.permission_explain_camera)));
                    } else {
                        // findByPermission returns null when there is no camera entry.
                        PermissionModel model = findByPermission(mPermissionManager.getRequiredPermissions(),
                                Manifest.permission.CAMERA);
                        mPermissionManager.getRequiredPermissions().remove(model);
                    }
                }
                return false;
            }
        });

        // Uses the same toast-only behaviour as the other base rows.
        findViewById(R.id.csl_device_info).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePermissionPool(Manifest.permission.READ_PHONE_STATE);
                return false;
            }
        });
    }

    private void updatePrivacyAgreeVersion() {
        SharedPreferences.Editor edit = new MapSharePreference("SharedPreferences").sharedPrefs().edit();
        edit.putString("privacy_agreed_versioncode", getAppMainVersion(CommonUtils.getAppVersionName()));
        edit.putBoolean("privacy_agreed_flag", true);
        edit.apply();
    }

    /**
     * 获得APP前两个版本号
     *
     * @param mapAppVersion 格式160.0.0.3
     * @return 前两段版本号
     */
    private static String getAppMainVersion(String mapAppVersion) {
        if (mapAppVersion == null) {
            return "";
        }
        // The dot is escaped because split takes a regular expression.
        String[] split = mapAppVersion.split("\\.");
        if (split == null || split.length < 2) {
            return mapAppVersion;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(split[0]).append(".").append(split[1]);
        return sb.toString();
    }

    /**
     * Shown when the user taps a permission that is already granted, since only system settings
     * can revoke it.
     */
    private void showGrantedToast() {
        ToastHelper.showToast("此权限已授权，请在系统设置中关闭授权", 0);
    }

    /**
     * Shown for base permissions that have not been granted yet, which this page does not let the
     * user drop.
     */
    private void showUnCancelableToast() {
        ToastHelper.showToast("基础权限，不可取消", 0);
    }

    /**
     * Chooses the toast from the current grant state of the given permission.
     */
    private void updatePermissionPool(String permission) {
        if (getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            showGrantedToast();
        } else {
            showUnCancelableToast();
        }
    }
    
    /**
     * Returns the first entry whose permission matches. It returns null for a null or empty list,
     * or when nothing matches.
     */
    PermissionModel findByPermission(List<PermissionModel> list, String permission) {
        if (list == null || list.size() == 0) return null;
        for (PermissionModel permissionModel : list) {
            if (permissionModel.permission.equals(permission)) {
                return permissionModel;
            }
        }
        return null;
    }

    /**
     * 检测是否为刘海屏
     * @param callback 结果回调
     */
    @TargetApi(28)
    public void getNotchParams(final NotchSizeCallback callback) {
        // The check is posted to the decor view, so the root insets are read after the view is
        // attached and laid out.
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the insets are null, the callback is never called and
                        // mIsNotchSizeScreen stays false.
                        final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if (rootWindowInsets != null) {
                            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                            // Any non-empty list of cutout bounding rects counts as a notch
                            // screen.
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if (rects != null && rects.size() != 0) {
                                callback.callback(true);
                            } else {
                                callback.callback(false);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are printed and not passed on, and the callback is not called
                        // in that case.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Receives the result of the asynchronous cutout check: true when the display reports at least
     * one cutout rect.
     */
    interface NotchSizeCallback {
        void callback(boolean isNotchSize);
    }
}
