/*
 * Shows a full-screen resource loading page while bundles download, then hands over to another
 * engine through Ajx3UpgradeManager.cpSwitch. onCreate reads the page arguments, registers this
 * page as the loading callback of the singleton's download manager and as its recheck callback,
 * and picks one of three layouts: downloading, failed, or the follow-app layout. The download
 * manager then drives the start, progress, success, fail and finish events, which build the
 * percentage and the "done/total" text from shared counters. successConnection can pick the layout
 * again and reseed those counters. A connectivity receiver is registered in initUI and
 * unregistered in onDestroy.
 */
package com.autonavi.business.ajx3.upgrade;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.app.update.NumberProgressBar;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.NetworkUtil;
import com.autonavi.foundation.utils.RomUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.foundation.widgets.AlertDialogCompat;
import com.autonavi.foundation.widgets.AlertDialogCompatInterface;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;

/**
 * Implements three callback interfaces, so a single instance serves as the click listener, the
 * download progress sink and the recheck target.
 */
public class NativeDownLoadPage extends AbstractBasePage<NativeDownLoadPagePresenter> implements View.OnClickListener, Ajx3BundleDownloadManager.LoadingDownCallBack, Ajx3UpgradeManager.RecheckDownLoadCallBack {
    public static final String KEY_CALL_BACK_INFO = "call_back_info";//用来区分是否是从AMAP_APP启动的资源下载页面
    public static final String KEY_ONLY_LOADING = "only_load_no_down";//用来区分显示哪种样式的loading
    public static final String KEY_DOWN_FILES_TOTAL = "down_files_total";//当前总资源的个数，用来在启动时显示loading样式有效

    /**
     * Values of KEY_ONLY_LOADING; when that argument is absent the field stays 0, which selects
     * CP_FIRST_LOADING.
     */
    public static final int CP_FIRST_LOADING = 0;//第一次启动的loading样式
    public static final int CP_LOGOUT_LOADING = 1;//登出首页,显示的loading样式
    public static final int CP_SWITCH_LOGIN_LOADING = 2;//从主引擎切过来的loading样式
    public static final int CP_LOGIN_FAIL = 3;//下载失败的loading样式
    public static final int CP_DOWNLOAD_BUNDLES = 4;//心跳或者登录下载

    public static final String TAG = "NativeDownLoadPage";
    private JsFunctionCallback jsCallback;
    private ImageView mBackBtn;
    private ConstraintLayout mDownloadingContainerLayout;
    private ConstraintLayout mDownloadingFailLayout;
    private LinearLayout mFailTipLayout;
    private TextView mRetrytv;
    private TextView mLoadingMsg;
    private NumberProgressBar mNumberProgressBar;
    private TextView mTvProgress;
    private ConstraintLayout hideLayouts;
    private AlertDialogCompat alertDialog;
    /**
     * Denominator of the "done/total" text; stays 0 when no total was passed in until the retry
     * callback or successConnection fills it.
     */
    private int preDownloadTotal;
    /**
     * Total bytes of all bundles, the denominator of the percentage; onStartEvent raises 0 to 1 so
     * the division in onProgressUpdateEvent has a nonzero divisor.
     */
    private long bundlesSpaceSize;
    private long singleBundleSpaceSize;
    /**
     * Bytes of bundles already finished, added to the current bundle's downloaded bytes to get
     * overall progress.
     */
    private long successBundlesSpaceSize;
    private ValueAnimator mDownLoadingAnimator;
    /**
     * Starts at 1 because onSuccessEvent prints the count before incrementing it, so the first
     * finished bundle reads "1/N".
     */
    private int successCount = 1;
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private int switchLoadingPageShow;
    /**
     * Indexed by the animator value 0..3 modulo 3, so value 3 wraps back to the single dot.
     */
    private static final String[] dotArray = {" .", " . .", " . . ."};
    private boolean hideProgressContent;
    /**
     * Chooses which message the back dialog shows.
     */
    private boolean isDownLoadFailPage;
    /**
     * Set when the fail page appears while offline; the receiver then logs the fail-page show
     * event once, after the network returns.
     */
    private boolean mNeedUploadFailPoint;

    @Override
    protected NativeDownLoadPagePresenter createPresenter() {
        return new NativeDownLoadPagePresenter(this);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // The orientation is fixed before the layout is inflated.
        requestScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.native_download_page);
        // Must run before initUI, which reads switchLoadingPageShow and preDownloadTotal to choose
        // the layout and the initial text.
        handleBundle(this.getArguments());
        initUI();
        // Cleared on every create; only onFinishEvent sets it true, and the back dialog checks it
        // to avoid undoing a switch already under way.
        Ajx3UpgradeManager.getInstance().statueType = false;
    }

    private void handleBundle(PageBundle arguments) {
        ImmersiveStatusBarUtil.setStatusBarLightMode((Activity) getContext(), Color.parseColor("#00000000"));
        // The singleton holds these references, and each new page instance replaces those left by
        // the previous one.
        Ajx3UpgradeManager.getInstance().mDownloadManagerCP.setLoadingCallback(this);
        Ajx3UpgradeManager.getInstance().setReCheckDLCallBack(this);
        // Null when the page was not opened with a JS callback; the back dialog then resets the
        // login state itself instead of calling back.
        jsCallback = (JsFunctionCallback) arguments.getObject(KEY_CALL_BACK_INFO);
        // containsKey guards keep the int fields at 0 when the caller leaves the keys out.
        if (arguments.containsKey(KEY_ONLY_LOADING)) {
            switchLoadingPageShow = arguments.getInt(KEY_ONLY_LOADING);
        }
        if (arguments.containsKey(KEY_DOWN_FILES_TOTAL)) {
            preDownloadTotal = arguments.getInt(KEY_DOWN_FILES_TOTAL);
        }
    }

    private void initUI() {
        hideProgressContent = false;
        boolean showProgress = true;
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);
        mBackBtn = (ImageView) findViewById(R.id.cp_back_iv);
        mDownloadingFailLayout = (ConstraintLayout) findViewById(R.id.cp_loading_fail_layout);
        mRetrytv = (TextView) findViewById(R.id.cp_error_retry);
        mFailTipLayout = (LinearLayout) findViewById(R.id.cp_fail_tip_layout);
        mDownloadingContainerLayout = (ConstraintLayout) findViewById(R.id.cp_downloading_container);
        mLoadingMsg = (TextView) findViewById(R.id.cp_loading_tv);
        mNumberProgressBar = (NumberProgressBar) findViewById(R.id.cp_loading_progress_bar);
        mTvProgress = (TextView) findViewById(R.id.cp_progress_bar_tv);
        hideLayouts = (ConstraintLayout) findViewById(R.id.switch_follow_app_hide_layouts);

        mRetrytv.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
        // Listens for connectivity changes so the offline tip on the fail page can follow the
        // network state.
        getContext().registerReceiver(mNativeDownloadReceiver, intentFilter);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backLayout.getLayoutParams();
        // The status bar is made transparent in handleBundle, so the back button is pushed down by
        // the status bar height to stay clear of it.
        layoutParams.setMargins(RomUtil.dip2px(getContext(), 10), RomUtil.getStatusBarHeight(getContext()), 0, 0);
        backLayout.setLayoutParams(layoutParams);

        // Same style switch as successConnection, except that CP_DOWNLOAD_BUNDLES does not seed
        // any counters here; it and CP_FIRST_LOADING fall into the else branch, which hides the
        // count text.
        if (CP_LOGIN_FAIL == switchLoadingPageShow) {
            //1、点击重新加载自动重试一次、2、重试一次失败，显示出错后的TIP提示页面
            showDownloadFailPage();
            showProgress = false;
        } else if (CP_SWITCH_LOGIN_LOADING == switchLoadingPageShow) {
            //当前页面在CP启动的时候不显示进度信息直接切换login.js
            hideProgressContent = true;
            mTvProgress.setVisibility(View.INVISIBLE);
        } else if (CP_LOGOUT_LOADING == switchLoadingPageShow) {
            //显示跟随app的loading页面，隐藏当前页面
            showSwitchFollowAPPLayouts(false);
            showProgress = false;
        } else {
            mTvProgress.setVisibility(View.INVISIBLE);
        }

        if (showProgress) {
            //开始加载，正在处理第一个bundle
            String message = String.format("%d/%d", 0, preDownloadTotal);
            mTvProgress.setText(getString(R.string.cp_down_des, message));
            //显示资源加载页面
            showDownloadingPage();
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by view identity, since only these two views use this listener.
        if (v == mRetrytv) {
            clickRetryAction();
        } else if (v == mBackBtn) {
            backDialog();
        }
    }

    private void clickRetryAction() {
        // When offline, only a toast appears and the fail page stays visible; the click is logged
        // in both cases.
        if (NetworkUtil.isNetworkConnected()) {
            //需要查下最后一次预下载的个数，重新开始重新下载资源
            Ajx3UpgradeManager.getInstance().reLoadCheckUpgrade(new Ajx3UpgradeManager.ReloadCallBack() {
                @Override
                public void reloadBundlesCount(BundleResultInfo upgradeBundleResultInfo) {
                    if (upgradeBundleResultInfo != null) {
                        // A total of zero from the recheck counts as failure: the dots animation
                        // is stopped and the fail page is shown again.
                        if (upgradeBundleResultInfo.cpBundlesTotalNumber == 0) {
                            if (mDownLoadingAnimator != null) {
                                mDownLoadingAnimator.cancel();
                            }
                            showDownloadFailPage();
                        } else {
                            // Totals are filled only when either is still unknown, so a page that
                            // already has its totals keeps them.
                            if (preDownloadTotal == 0 || bundlesSpaceSize == 0) {
                                preDownloadTotal = upgradeBundleResultInfo.cpBundlesTotalNumber;
                                bundlesSpaceSize = upgradeBundleResultInfo.cpBundleSpaceSize;
                            }
                        }
                    }
                }
            });
            //显示当前加载进度
            String message = String.format("%d/%d", successCount, preDownloadTotal);
            mTvProgress.setText(getString(R.string.cp_down_des, message));
            showDownloadingPage();
        } else {
            ToastHelper.showLongToast(getString(R.string.network_error_msg));
        }
        //重新加载点击事件
        Ajx3ActionLogUtil.actionEventOnline("dri-loadFailedPage", "reloadBtn_click", new JSONObject());
    }

    public void backDialog() {
        //点击返回事件埋点上传，显示退出提示框
        Ajx3ActionLogUtil.actionEventOnline("dri-exitPromptPopupPage", "show", new JSONObject());

        // A new dialog is built on each back press and kept in the field so the fail page, the
        // finish handler and the delayed runnables can dismiss it.
        alertDialog = new AlertDialogCompat(getContext(), true);
        alertDialog.setGravity(Gravity.CENTER);
        alertDialog.setMessage(isDownLoadFailPage ? getString(R.string.cp_dialog_back_msg_fail) : getString(R.string.cp_dialog_back_msg));
        // The positive button only closes the dialog and logs the choice, leaving the download
        // running.
        alertDialog.setPositiveButton(R.string.cp_dialog_back_cancel, R.color.color_dialog_later, new AlertDialogCompatInterface.OnClickListener() {
            @Override
            public void onClick(AlertDialogCompat alertDialog, int which) {
                alertDialog.dismiss();
                //1.点我再想想
                Ajx3ActionLogUtil.actionEventOnline("dri-exitPromptPopupPage", "thinkAgainBtn_click", new JSONObject());
            }
        });
        alertDialog.setNegativeButton(R.string.cp_dialog_back_confirm, R.color.color_dialog_quit, new AlertDialogCompatInterface.OnClickListener() {
            @Override
            public void onClick(AlertDialogCompat alertDialog, int which) {
                // Downloading is cancelled before either branch, even when statueType shows the
                // switch has already begun.
                Ajx3UpgradeManager.getInstance().cancelCP();//如果正在下载，需要取消下载
                //2.退出登录
                if (jsCallback != null) {
                    if (!Ajx3UpgradeManager.getInstance().statueType) {
                        // With a JS callback, an empty string is returned to it and the follow-app
                        // layout is shown; the page finishes 3 seconds later.
                        jsCallback.callback("");
                        alertDialog.dismiss();
                        showSwitchFollowAPPLayouts(true);
                    } else {
                        alertDialog.dismiss();
                    }
                } else {
                    if (!Ajx3UpgradeManager.getInstance().statueType) {
                        //重置登录状态，切回主引擎
                        Ajx3MultiCPSPUtil.setLoginCPState(getContext(), -1);
                        alertDialog.dismiss();
                        showSwitchFollowAPPLayouts(false);
                        Ajx3UpgradeManager.getInstance().cpSwitch(false, new Ajx3UpgradeManager.LoadingCP() {
                            @Override
                            public void loadingSucceed() {
                                //不做回调处理
                            }

                            @Override
                            public void loadingFile() {
                                //登出状态下，不需要处理失败情况
                            }
                        });
                    } else {
                        alertDialog.dismiss();
                    }
                }
                Ajx3ActionLogUtil.actionEventOnline("dri-exitPromptPopupPage", "signOutBtn_click", new JSONObject());
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * The back button is hidden as well, so the exit dialog cannot be opened from this layout.
     */
    private void showSwitchFollowAPPLayouts(boolean needFinish) {
        hideLayouts.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.GONE);
        mDownloadingFailLayout.setVisibility(View.GONE);
        mDownloadingContainerLayout.setVisibility(View.GONE);
        if (needFinish) {
            // The delay is posted on hideLayouts, so it runs on the UI thread 3000 ms later.
            hideLayouts.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }

    }

    @Override
    public void onStartEvent(long downLoadLength) {
        // The downloaded length is ignored; the size is only floored at 1 when no total is known
        // yet.
        if (bundlesSpaceSize == 0) {
            bundlesSpaceSize = 1;
        }
    }

    @Override
    public void onProgressUpdateEvent(long downloadLengthPre, long bundleSize) {
        //单个bundle信息
        singleBundleSpaceSize = bundleSize;
        // The product is computed in long before the cast, e.g. 400 finished bytes plus 150
        // current bytes of 1000 gives 550*100/1000 = 55.
        mNumberProgressBar.setProgress((int) ((successBundlesSpaceSize + downloadLengthPre) * 100 / bundlesSpaceSize));
    }

    @Override
    public void onSuccessEvent() {
        //每加载成功一个bundle，更新一次文案
        successBundlesSpaceSize = successBundlesSpaceSize + singleBundleSpaceSize;

        // The text is written first and the count incremented after, so with successCount 2 and 5
        // bundles it reads "2/5" and the next success shows "3/5".
        String message = String.format("%d/%d", successCount, preDownloadTotal);
        mTvProgress.setText(getString(R.string.cp_down_des, message));

        successCount++;
    }

    @Override
    public void onFailEvent() {
        // The dots animation is stopped before the fail layout replaces the downloading layout.
        if (mDownLoadingAnimator != null) {
            mDownLoadingAnimator.cancel();
        }
        //加载失败，需要展示失败的页面布局
        showDownloadFailPage();
    }

    @Override
    public void onFinishEvent() {
        // The engine switch flag is cleared whether or not the files check below passes.
        Ajx3MultiCPSPUtil.setCPSwitchEngineFlag(getContext(), false);
        // Even when every download event succeeded, an incomplete base bundle directory leads to
        // the fail page.
        if (!AjxFileUtils.checkoutBaseBundleComplete(Ajx3UpgradeManager.getInstance().getBaseDir())) {
            showDownloadFailPage();
        } else {
            mNumberProgressBar.setProgress(100);
            //重置successCount、successBundlesSpaceSize为初始标识
            successCount = 1;
            successBundlesSpaceSize = 0;
            //标记状态并切换到CP
            Ajx3UpgradeManager.getInstance().statueType = true;
            Ajx3UpgradeManager.getInstance().cpSwitch(true, new Ajx3UpgradeManager.LoadingCP() {
                @Override
                public void loadingSucceed() {
                    Ajx3MultiCPSPUtil.setLoginCPState(getMvpActivityContext().getActivity(), 1);
                }

                @Override
                public void loadingFile() {
                    // On a failed switch the fail page is shown and the CP data is cleared through
                    // ApplicationUtil.clearCpData.
                    showDownloadFailPage();
                    ApplicationUtil.clearCpData();
                }
            });
            // Closes any exit dialog one second after finishing, in case it was opened while the
            // switch was starting.
            mNumberProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != alertDialog) {
                        alertDialog.dismiss();
                    }
                }
            }, 1000);
            if (mDownLoadingAnimator != null) {
                mDownLoadingAnimator.cancel();
            }
        }
    }

    private void showDownloadingPage() {
        isDownLoadFailPage = false;
        mDownloadingContainerLayout.setVisibility(View.VISIBLE);
        mDownloadingFailLayout.setVisibility(View.GONE);
        hideLayouts.setVisibility(View.GONE);
        startAnimator();//打开动画

        // In this mode no download events are needed: the bar jumps from 0 to 100 after 400 ms,
        // and cpSwitch(true) runs after 700 ms, so the switch always comes after the bar fills.
        if (hideProgressContent) {
            //进度条延时到100%
            mNumberProgressBar.setProgress(0);
            mNumberProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNumberProgressBar.setProgress(100);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            }, 400);

            //延时切换到CP
            mNumberProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Ajx3UpgradeManager.getInstance().cpSwitch(true, new Ajx3UpgradeManager.LoadingCP() {
                        @Override
                        public void loadingSucceed() {
                            Ajx3MultiCPSPUtil.setLoginCPState(getMvpActivityContext().getActivity(), 1);
                        }

                        @Override
                        public void loadingFile() {
                            //不做处理
                        }
                    });
                }
            }, 700);
        }
        // The show event is logged for every style except the first-launch loading.
        if (switchLoadingPageShow != CP_FIRST_LOADING) {
            Ajx3ActionLogUtil.actionEventOnline("dri-resourceLoadingPage", "show", new JSONObject());
        }
    }

    private void showDownloadFailPage() {
        isDownLoadFailPage = true;
        mDownloadingFailLayout.setVisibility(View.VISIBLE);
        mDownloadingContainerLayout.setVisibility(View.GONE);
        hideLayouts.setVisibility(View.GONE);
        // The offline tip is only made visible here; the connectivity receiver hides it again once
        // a connection returns.
        if (!NetworkUtil.isNetworkConnected()) {
            this.mNeedUploadFailPoint = true;
            mFailTipLayout.setVisibility(View.VISIBLE);
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        //显示失败页面的时候埋点
        Ajx3ActionLogUtil.actionEventOnline("dri-loadFailedPage", "show", new JSONObject());
    }

    private void startAnimator() {
        if (mDownLoadingAnimator == null) {
            // Built once and reused; the value runs 0 to 3 every 2000 ms and repeats forever until
            // cancelled in the fail, finish or destroy paths.
            mDownLoadingAnimator = ValueAnimator.ofInt(0, 3).setDuration(2000);
            mDownLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mDownLoadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // 获取当前动画的值
                    int currentValue = (int) valueAnimator.getAnimatedValue();
                    // For example, value 2 gives the label followed by " . . .".
                    mLoadingMsg.setText(String.format("%s%s", "资源加载中 ", dotArray[currentValue % dotArray.length]));
                }
            });
        }
        mDownLoadingAnimator.start();
    }

    private final BroadcastReceiver mNativeDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (ACTION_CONNECTIVITY_CHANGE.equals(intent.getAction())) {
                    // Ignored unless the fail layout is showing, so connectivity changes during
                    // downloading change nothing.
                    if (mDownloadingFailLayout.getVisibility() == View.VISIBLE) {
                        boolean connect = NetworkUtil.isNetworkConnected();
                        mFailTipLayout.setVisibility(connect ? View.GONE : View.VISIBLE);
                        // The flag makes the fail-page event log only once per offline failure, on
                        // the first reconnect.
                        if (connect && mNeedUploadFailPoint) {
                            mNeedUploadFailPoint = false;
                            Ajx3ActionLogUtil.actionEventOnline("dri-loadFailedPage", "show", new JSONObject());
                        }
                    }
                }
            }
        }
    };

    @Override
    public void successConnection(BundleResultInfo bundleResultInfo, int switchLoadingPageShow) {
        // Called through the recheck callback; it replaces the style chosen at creation and picks
        // the layout again.
        this.switchLoadingPageShow = switchLoadingPageShow;
        boolean showProgress = true;
        if (CP_LOGIN_FAIL == switchLoadingPageShow) {
            //1、点击重新加载自动重试一次、2、重试一次失败，显示出错后的TIP提示页面
            showDownloadFailPage();
            showProgress = false;
        } else if (CP_SWITCH_LOGIN_LOADING == switchLoadingPageShow) {
            //当前页面在CP启动的时候不显示进度信息直接切换login.js
            hideProgressContent = true;
            mTvProgress.setVisibility(View.INVISIBLE);
        } else if (CP_LOGOUT_LOADING == switchLoadingPageShow) {
            //显示跟随app的loading页面，隐藏当前页面
            showSwitchFollowAPPLayouts(false);
            showProgress = false;
        } else {
            // Resumes from the manager's counts, e.g. 5 total and 2 done shows "2/5" below, then
            // successCount becomes 3 for the next success.
            if (CP_DOWNLOAD_BUNDLES == switchLoadingPageShow) {
                this.preDownloadTotal = bundleResultInfo.cpBundlesTotalNumber;
                this.bundlesSpaceSize = bundleResultInfo.cpBundleSpaceSize;
                this.successBundlesSpaceSize = bundleResultInfo.cpBundleSuccessByteSize;
                this.successCount = (int) bundleResultInfo.cpBundleSuccessNum;
                mTvProgress.setVisibility(View.VISIBLE);
            }
        }

        if (showProgress) {
            // hideProgressContent is only reset in initUI, so once set the text update is skipped
            // here while the count still advances.
            if (!hideProgressContent) {
                //显示当前加载进度
                String message = String.format("%d/%d", successCount, preDownloadTotal);
                mTvProgress.setText(getString(R.string.cp_down_des, message));
            }
            successCount++;
            showDownloadingPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animator is cancelled so its repeating updates stop once the page is gone.
        if (mDownLoadingAnimator != null) {
            mDownLoadingAnimator.cancel();
        }
        // The receiver is unregistered only when an activity context is still available.
        if (getMvpActivityContext() != null) {
            getMvpActivityContext().getActivity().unregisterReceiver(mNativeDownloadReceiver);
        }
    }
}
