/*
 * Shows a swipeable multi-image splash ad inside the given splash container and ends it through
 * the AdManager completion listener. showSplashAd inflates the layout, wires the skip text, gives
 * the ViewPager an adapter that receives mLinkBtnClickLentener, and, for two or more items, builds
 * one indicator dot per item. While swiping, page selection recolors the background at once, and
 * the settled scroll state moves the dot highlight and mCurrentItem, which the link-button handler
 * reads to pick the item. A link click fires a custom action or opens a web page, logs a click
 * event and, once a link is opened, starts the app.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;

/**
 * 类描述:  多图闪屏热区管理
 */

public class AdMutiImageSplashManager {
    /**
     * True once a link has been opened; the click handler's finally block then calls startApp, and
     * a repeat click on the same page returns early but still reaches that call.
     */
    private boolean mIsButtonClicked = false;
    private Activity mActivity;
    private AdManager.AdSplashCompleteListener mAdSplashListener;
    AdResult mAdResult;
    FrameLayout mSplashLayout;
    private TextView tv_advertisement;

    // 广告容器
    private ViewPager mViewPager;
    private LinearLayout mPointLLayout;
    /**
     * Page index shared by the dots and the click handler; it changes only in setCurrentPoint,
     * after scrolling has settled, and starts at 0.
     */
    private int mCurrentItem;
    private View[] mPointImgs;
    //上次点击跳转的页面索引
    private int mLastClickIndex = -1;
    //跳过布局
    private TextView mSkipTextView;
    private View mRootLayout;
    private int mCount;

    public AdMutiImageSplashManager(Activity mActivity,FrameLayout mSplashLayout, AdResult adResult, AdManager.AdSplashCompleteListener mAdSplashListener) {
        this.mActivity = mActivity;
        this.mAdSplashListener = mAdSplashListener;
        this.mAdResult = adResult;
        this.mSplashLayout = mSplashLayout;
    }

    public void showSplashAd() throws Exception {
        // Inflated with no parent and then added to the splash container, which is made visible;
        // the child views are then looked up from the container.
        View adLayout = mActivity.getLayoutInflater().inflate(R.layout.ad_muti_image_splash, null);
        mSplashLayout.addView(adLayout);
        mPointLLayout = (LinearLayout) mSplashLayout.findViewById(R.id.pos_points_layout);
        mSplashLayout.setVisibility(View.VISIBLE);
        tv_advertisement = (TextView) mSplashLayout.findViewById(R.id.tv_advertisement);
        // An adTagStatus of 0 hides the ad label; any other value shows it.
        if (mAdResult.adTagStatus == 0) {
            tv_advertisement.setVisibility(View.GONE);
        } else {
            tv_advertisement.setVisibility(View.VISIBLE);
        }
        mRootLayout = mSplashLayout.findViewById(R.id.ad_root_layout);
        //初始化跳过按钮
        mSkipTextView = (TextView) mSplashLayout.findViewById(R.id.ad_time);
        // Skip logs a close event with the ad id, picking the event pair by package type, and then
        // ends the splash.
        mSkipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                try {
                    object.put("id", mAdResult.adId);
                } catch (Exception e) {
                }
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_close", object);
                } else {
                    Ajx3ActionLogUtil.actionEventOnline("openapppage", "close_eventopenapppage", object);
                }
                startApp();
            }
        });

        mViewPager = (ViewPager) mSplashLayout.findViewById(R.id.viewpager);
        mViewPager.setDrawingCacheEnabled(false);
        mViewPager.setPersistentDrawingCache(0);

        // 适配器
        AdViewPagerAdatper adapter = new AdViewPagerAdatper(mAdResult, mLinkBtnClickLentener, mActivity);
        mViewPager.setAdapter(adapter);

        // 设置监听
        mViewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            // 当手一旦放到屏幕就执行此方法，
            // 参数1：表示页面的索引
            // 参数2：表示页面偏移的百分比
            // 参数3：表示页面偏移像素位置
            @Override
            public void onPageScrolled(int position, float offset,
                                       int offsetPixels) {
                boolean locationFht = false;
                if (mPointImgs != null) {
                    if (position == mCurrentItem) {
                        locationFht = true;
                    }
                    if ((locationFht && mPointImgs.length - 1 == mCurrentItem) || (locationFht && mCurrentItem == 0)) {
                        return;
                    }
                }
            }

            // 当页面切换时调用此方法
            @Override
            public void onPageSelected(int newPosition) {
                // The background follows the selected page immediately, while the dots wait for
                // the scroll to settle.
                updateBackground(newPosition);
            }

            // 页面滑动状态改变时调用此方法
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Only the idle state syncs the dots and mCurrentItem, so mid-swipe states do not
                // move the highlight.
                if (arg0 == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE) {
                    int currentIndex = mViewPager.getCurrentItem();
                    setCurrentPoint(currentIndex, false);
                }

            }
        });


        //针对沉浸式状态栏
        if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pushes the label below the status bar: with a 60 px status bar the top margin is 60
            // + 40 = 100 px, and the left margin is 40 px.
            lp.setMargins(40, ImmersiveStatusBarUtil.getStatusBarHeight(mSplashLayout.getContext()) + 40, 0, 0);
            tv_advertisement.setLayoutParams(lp);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The skip text gets the same top offset, pinned to the right edge with a 40 px right
            // margin.
            rlp.setMargins(0, ImmersiveStatusBarUtil.getStatusBarHeight(mSplashLayout.getContext()) + 40, 40, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mSkipTextView.setLayoutParams(rlp);
        }

        // 初始化多图轮询广告的广告点
        mCount = mAdResult.adItemList.size();
        // Dots are built only for two or more items; with fewer, mPointImgs stays null and
        // setCurrentPoint returns without effect.
        if (mCount >= 2) {
            mPointImgs = new View[mCount];
            // One LayoutParams object sized from the dot dimension is shared by every dot.
            int advDotSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.guide_dot_width_6dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(advDotSize, advDotSize);
            params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.guide_dot_margin_right);
            mPointLLayout.removeAllViews(); // 为避免重复添加，移除一次。
            //当广告集合小于等于1时，不显示广告小点

            // 动态的添加底部的指示的小圆圈
            for (int i = 0; i < mCount; i++) {
                View view = new View(mActivity);
                mPointImgs[i] = view;
                mPointImgs[i].setLayoutParams(params);
                mPointImgs[i].setBackgroundResource(R.drawable.guide_pos_points);
                mPointImgs[i].setTag(i);
                // Each dot is tagged and inserted at its own index, so dot i matches page i.
                mPointLLayout.addView(mPointImgs[i], i);
            }

            mCurrentItem = 0;
            // Page 0 starts highlighted and its background is applied before any swipe happens.
            mPointImgs[0].setBackgroundResource(R.drawable.guide_pos_points_hl);
            // 初始化页面背景色
            updateBackground(0);
        }
    }

    // 刷新广告页面背景色
    private void updateBackground(int newPosition) {
        // 根据数据切换背景色
        AdItem item = mAdResult.adItemList.get(newPosition);
        // An empty bgColor leaves the background unchanged; a non-empty one must be a color string
        // that Color.parseColor accepts, since it throws on anything else.
        if (!TextUtils.isEmpty(item.bgColor)) {
            int color = Color.parseColor(item.bgColor);
            mRootLayout.setBackground(new ColorDrawable(color));
            //判断是否支持沉浸式状态栏
            if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
                mSkipTextView.setTextColor(Color.parseColor("#ffffff"));
                // On immersive devices the skip text turns white and the status bar is set to dark
                // mode with a fully transparent color.
                ImmersiveStatusBarUtil.setStatusBarDarkMode(mActivity, Color.parseColor("#00000000"));
            }

        }
    }

    /**
     * 设置当前位于第几页面，跟新小圆圈
     *
     * @param position 页面的索引
     * @param reload   是否重新加载
     */
    private void setCurrentPoint(int position, boolean reload) {
        // Ignores calls when there are no dots or the index is out of range; with 3 items only 0
        // to 2 pass.
        if (mPointImgs == null || position < 0 || position > mCount - 1) {
            return;
        }
        // Clears every dot before highlighting the given one, so exactly one dot is highlighted.
        for (View item : mPointImgs) {
            item.setBackgroundResource(R.drawable.guide_pos_points);
        }
        mPointImgs[position].setBackgroundResource(R.drawable.guide_pos_points_hl);
        // The background is redrawn only when the page actually changed or reload is set; both
        // shown calls pass false.
        if (mCurrentItem != position || reload) {
            mCurrentItem = position;
            updateBackground(mCurrentItem);
        }
    }


    // 立即使用按钮设置
    private OnClickListener mLinkBtnClickLentener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A second click on the page whose link was already opened returns here, but the
                // finally block still calls startApp.
                if ((mLastClickIndex == mCurrentItem) && mIsButtonClicked) {
                    return;
                }
                AdItem item = mAdResult.adItemList.get(mCurrentItem);
                if (!TextUtils.isEmpty(item.link)) {
                    onLinkBtnClick(item.link);
                }
                // 最后一页无跳链时，关闭闪屏
                else if (mCount - 1 == mCurrentItem) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", mAdResult.adId);
                    } catch (Exception e) {
                    }
                    if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                        Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_close", object);
                    } else {
                        Ajx3ActionLogUtil.actionEventOnline("openapppage", "close_eventopenapppage", object);
                    }
                    startApp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Starts the app whenever the flag is set, even after a caught exception, so a
                // link opened by onLinkBtnClick is followed straight away by startApp.
                if (mIsButtonClicked)
                    startApp();
            }
        }

    };

    // 点击跳链
    private void onLinkBtnClick(String link) {
        // Links with this prefix go to ApplicationUtil.onCustomActon; all others open in
        // WebViewPage with a WebViewPageConfig passed under the "h5_config" key.
        if (link.startsWith("changxingyyd")) {
            ApplicationUtil.onCustomActon(link, null);
            mLastClickIndex = mCurrentItem;
            mIsButtonClicked = true;
        } else {
            WebViewPageConfig config = new WebViewPageConfig(link);
            // This local shadows the mActivity field and holds the current page context.
            IPageContext mActivity = AMapPageUtil.getPageContext();
            PageBundle bundle = new PageBundle();
            bundle.putObject("h5_config", config);
            // With no page context the flags are cleared and the method returns before logging, so
            // the click handler neither logs a click nor starts the app.
            if (mActivity == null) {
                mIsButtonClicked = false;
                mLastClickIndex = -1;
                return;
            }
            mLastClickIndex = mCurrentItem;
            mIsButtonClicked = true;
            mActivity.startPage(WebViewPage.class, bundle);
        }

        // Reached only after a custom action or a started web page, so the click event marks an
        // opened link.
        JSONObject object = new JSONObject();
        try {
            object.put("id", mAdResult.adId);
        } catch (Exception e) {
        }
        if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
            Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_click", object);
        } else {
            Ajx3ActionLogUtil.actionEventOnline("openapppage", "click_eventopenapppage", object);
        }
    }

    private void startApp() {
        // When created by AdManager, this listener forwards only the first call to the outer
        // splash listener.
        mAdSplashListener.startApp();
    }

}
