/*
 * Decides at launch whether to show a splash ad and, if so, which kind. checkNeedShowAdSplash
 * reads the cached server data, parses it into an AdResult, and picks a single-image, multi-image
 * or movie manager by ad type and item count. It then bumps the ad's show count, logs an exposure
 * event and refreshes the image cache. Every path that ends the splash here goes through
 * mAdSplashCompleteListener, whose flag lets the outer listener's startApp run only once, and the
 * movie manager is kept so playMovieSplashVideo and getVideoSplashPosition can forward to it
 * afterwards.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.RemotePackageConfig;

import org.json.JSONObject;

public class AdManager {

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private IAdSplashListener mAdSplashListener;
    private FrameLayout mSplashLayout;
    /**
     * Set on the first startApp through mAdSplashCompleteListener and never cleared, so later
     * calls from the skip, error or default paths are dropped.
     */
    private boolean mHasAppStarted = false;
    private Callback isMovieSplashCallback;
    /**
     * Assigned only for ad type 2; otherwise it stays null and the two forwarding methods do
     * nothing.
     */
    private AdSingleSplashManager adMovieSplashManager;

    public AdManager(Activity mActivity, FragmentManager mFragmentManager, FrameLayout mSplashLayout, IAdSplashListener mAdSplashListener, Callback isMovieSplashCallback) {
        this.mFragmentManager = mFragmentManager;
        this.mActivity = mActivity;
        this.mAdSplashListener = mAdSplashListener;
        this.mSplashLayout = mSplashLayout;
        this.isMovieSplashCallback = isMovieSplashCallback;

    }

    public void checkNeedShowAdSplash() {
        try {

            String result = null;
            AdResult resultBean = null;
            result = AdUtil.getServerDataFromSP();
            // 解析结果
            resultBean = AdUtil.parseServerData(result);
            // 判断逻辑并显示相应闪屏
            if (AdUtil.shouldShowAd(resultBean)) {

                AdUtil.saveAdShowSpForAjx(true);
                AdUtil.isShowSplash = true;
                // Type 1 with exactly one item uses the single-image manager and more items use
                // the multi-image one; type 2 uses the single manager and also reports true to
                // isMovieSplashCallback; any other type starts the app at once.
                switch (resultBean.adType) {
                    // 图片
                    case 1:

                    //判断是否显示多图闪屏
                    if(resultBean.adItemList.size()==1){
                        new AdSingleSplashManager(mActivity, mSplashLayout,resultBean, mAdSplashCompleteListener).showSplashAd();
                    }else{
                        new AdMutiImageSplashManager(mActivity, mSplashLayout,resultBean, mAdSplashCompleteListener).showSplashAd();
                    }
                    break;
                    //动图 ，视频
                    case 2:
                            adMovieSplashManager = new AdSingleSplashManager(mActivity, mSplashLayout, resultBean,mAdSplashCompleteListener);
                            adMovieSplashManager.showSplashAd();
                            isMovieSplashCallback.callback(true);
                    break;
                    // 其他情况，不添加广告布局
                    default:
                        mAdSplashCompleteListener.startApp();
                        break;
                }

                // Runs after the switch for every shown ad, including an unknown type, so a show
                // is counted even when no layout was added.
                int showTimes = AdUtil.getShowTimes(resultBean.adId);

                AdUtil.updateShowTimes(resultBean.adId, showTimes + 1);

                // 埋点
                JSONObject object = new JSONObject();
                // A failed put is ignored and the event is still sent.
                try {
                    object.put("id", resultBean.adId);
                } catch (Exception e) {
                }
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_show", object);
                } else {
                    Ajx3ActionLogUtil.actionEventOnline("openapppage", "show_eventopenapppage", object);
                }

            } else {
                // 无闪屏时，直接走此
                mAdSplashCompleteListener.startApp();
            }

            // 清除过期的文件
            if (resultBean != null && resultBean.adItemList != null && resultBean.adItemList.size() > 0) {
                AdCacheAccess.clearSplashCache(AMapAppGlobal.getApplication(), resultBean.adItemList);
                AdCacheAccess.updateSplashPicsCache(resultBean.adItemList);
            }

        } catch (Exception e) {
            // Any exception, including one thrown by a manager's showSplashAd, ends in startApp;
            // the once-only flag keeps the app from being started twice if it had already been
            // started.
            e.printStackTrace();
            // 处理出现异常时，直接启动
            mAdSplashCompleteListener.startApp();
        }
    }

    public void playMovieSplashVideo(){
        if(adMovieSplashManager!=null)
            adMovieSplashManager.playVideo();
    }
    public void getVideoSplashPosition(){
        if(adMovieSplashManager!=null){
            adMovieSplashManager.getVideoSplashPosition();
        }

    }

    private AdSplashCompleteListener mAdSplashCompleteListener = new AdSplashCompleteListener() {

        @Override
        public void startApp() {

            if (!mHasAppStarted) {
                mHasAppStarted = true;
                mAdSplashListener.startApp();
            }

        }

    };

    public static interface AdSplashCompleteListener {
        public void startApp();
    }
}
