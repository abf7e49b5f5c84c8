/*
 * Shows a single full-screen splash ad, either an image or a video, inside a supplied FrameLayout,
 * and tells the listener to start the app when the ad is over. The constructor picks the splash
 * type from the ad result; showSplashAd then inflates the matching layout, wires the click, skip
 * and video callbacks, and for images starts a once-per-second countdown on the handler. The app
 * start can come from several paths: the countdown reaching zero, the skip button, video
 * completion or error, or a link click. A link click sets mIsButtonClicked so later clicks are
 * ignored. playVideo and getVideoSplashPosition together let a caller save and restore the video
 * position, and need the video view to exist.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.mvp.MvpActivityContext;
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
 * 處理开屏页动画广告页面逻辑
 */
public class AdSingleSplashManager {

    private ImageView mSplashImageView;
    private TextView tv_advertisement;
    private AdSplashVideoView mSplashVideoView;
    private TextView mSkipTextView;
    /**
     * Seconds left on the countdown; showSplashAd resets it before the first tick, and getCount
     * lowers it by one per tick.
     */
    private int count = 3;
    private boolean mHasSetFullScreen = false;
    private CountDownTimer mTimer;
    private int mCountdownIndex;
    /**
     * Set on the first ad click and never reset, so a second tap on the image or video does
     * nothing; onLinkBtnClick also checks it before starting the app.
     */
    private boolean mIsButtonClicked = false;
    private AdResult mAdResult;
    private Activity mActivity;
    private SplashType mSplashType;
    private AdManager.AdSplashCompleteListener mAdSplashListener;
    private FrameLayout splashLayout;
    private View subView = null;

    /**
     * Message 0 is one countdown tick: getCount lowers the count, starting the app when it hits 0,
     * and the handler posts the next tick one second later only while the count is still positive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mSkipTextView.setText(getCount() + "s跳过");
                    if (count > 0) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * adType 1 selects an image splash and 2 a video splash; any other value leaves mSplashType
     * null, so the switch in showSplashAd then throws a NullPointerException.
     */
    public AdSingleSplashManager(Activity activity, FrameLayout splashLayout, AdResult adResult, AdManager.AdSplashCompleteListener adSplashListener) {
        this.mActivity = activity;
        this.mAdSplashListener = adSplashListener;
        this.mAdResult = adResult;
        this.splashLayout = splashLayout;
        if (adResult.adType == 1) {
            mSplashType = SplashType.IMAGE;
        } else if (adResult.adType == 2) {
            mSplashType = SplashType.VIDEO;
        }
    }

    /**
     * Only the first AdItem is used, so an empty adItemList throws here. duration stays 0 for
     * video, which shows a plain skip label with no countdown and leaves the ending to the video's
     * completion or error callbacks.
     */
    public void showSplashAd() throws Exception {
        int duration = 0;
        final AdItem adItem = mAdResult.adItemList.get(0);
        switch (mSplashType) {
            case IMAGE:
                subView = mActivity.getLayoutInflater().inflate(R.layout.ad_single_image_splash, null);
                splashLayout.addView(subView);
                mSplashImageView = (ImageView) splashLayout.findViewById(R.id.ad_imageView);
                mSplashImageView.setImageDrawable(new BitmapDrawable(mActivity.getResources(), adItem.bgPicFilePath));
                mSplashImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the link is empty the flag is still set but the countdown keeps
                        // running, so the splash ends by timer or skip; with a link, the countdown
                        // ticks stop and the link opens after one second.
                        if (!mIsButtonClicked) {
                            mIsButtonClicked = true;
                            if (!TextUtils.isEmpty(adItem.link)) {
                                handler.removeMessages(0);
                                subView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLinkBtnClick(adItem.link);
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
                splashLayout.setVisibility(View.VISIBLE);
                //对于图片格式的广告设置时长
                if (mAdResult.displayTime > 0) {
                    duration = mAdResult.displayTime;
                } else {
                    duration = 3;
                }
                break;
            case VIDEO: {
                subView = mActivity.getLayoutInflater().inflate(R.layout.ad_movie_splash, null);
                splashLayout.addView(subView);
                initVideoView(adItem);
                splashLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }

        // tv_advertisement and the skip label are looked up after the switch, so both inflated
        // layouts must contain these ids.
        tv_advertisement = (TextView) splashLayout.findViewById(R.id.tv_advertisement);
        if (mAdResult.adTagStatus == 0) {
            tv_advertisement.setVisibility(View.GONE);
        }else {
            tv_advertisement.setVisibility(View.VISIBLE);
        }
        mSkipTextView = (TextView) splashLayout.findViewById(R.id.ad_time);
        // Skipping stops the pending countdown tick so it cannot call startApp a second time, logs
        // a close event carrying the ad id, then starts the app.
        mSkipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                handler.removeMessages(0);

                JSONObject object = new JSONObject();
                try {
                    object.put("id", mAdResult.adId);
                } catch (Exception ex) {

                }
                // Package type 1 logs under one event name pair and every other type under
                // another; a JSON failure only leaves the id out of the log.
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_close", object);
                } else {
                    Ajx3ActionLogUtil.actionEventOnline("openapppage", "close_eventopenapppage", object);
                }
                startApp();
            }
        });
        // Must run after mSkipTextView is assigned, because it may recolor that label.
        updateBackground(0);
        // On immersive devices the content reaches under the status bar, so the ad tag (top left)
        // and skip label (top right) get a 40 px margin plus the status bar height.
        if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(40, ImmersiveStatusBarUtil.getStatusBarHeight(splashLayout.getContext()) + 40, 0, 0);
            tv_advertisement.setLayoutParams(params);
            RelativeLayout.LayoutParams titleViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleViewLp.setMargins(0, ImmersiveStatusBarUtil.getStatusBarHeight(splashLayout.getContext()) + 40, 40, 0);
            titleViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mSkipTextView.setLayoutParams(titleViewLp);
        }

        //设置BACKGPOUND 背景色
        View adRootView = splashLayout.findViewById(R.id.ad_root_layout);
        // A background color takes priority over the background picture; Color.parseColor throws
        // IllegalArgumentException on an unparseable color string.
        if (!TextUtils.isEmpty(adItem.bgColor)) {
            adRootView.setBackground(new ColorDrawable(Color.parseColor(adItem.bgColor)));
        } else if (!TextUtils.isEmpty(adItem.bgPicFilePath)) {
            adRootView.setBackground(new BitmapDrawable(mActivity.getResources(), adItem.bgPicFilePath));
        }
        //启动定时器
        if (duration > 0) {//显示skip字样
            count = mAdResult.displayTime > 0 ? mAdResult.displayTime : 3;
            mSkipTextView.setText(count + "s跳过");
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            mSkipTextView.setText("跳过");
        }
    }

    /**
     * Decrements before returning, so the value shown is the time after this tick; hitting exactly
     * 0 triggers startApp once.
     */
    private int getCount() {
        count--;
        if (count == 0) {
            startApp();
        }
        return count;
    }

    private void initVideoView(final AdItem adItem) {

        mSplashVideoView = (AdSplashVideoView) splashLayout.findViewById(R.id.ad_videoView);
        // Unlike the image click, this does nothing when the link is empty and leaves the flag
        // unset; with a link it pauses the video and opens the link after one second.
        mSplashVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(adItem.link) && !mIsButtonClicked) {
                    mIsButtonClicked = true;
                    mSplashVideoView.pause();
                    mSplashVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLinkBtnClick(adItem.link);
                        }
                    }, 1000);
                }
            }
        });
        mSplashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Once the first video frame renders, the window background is cleared and
                        // the decor view turned black, so only the video is visible.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mSplashVideoView != null) {
                            mSplashVideoView.setSplashVideoStatue(true);
                            mActivity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
                            mActivity.getWindow().setBackgroundDrawable(null);
                        }
                        return true;
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startApp();
                    }
                });
            }
        });
        mSplashVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled; any playback error ends the splash
                // at once.
                startApp();
                return true;
            }
        });
        mSplashVideoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key only pauses playback; returning false lets the event carry on to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mSplashVideoView != null) {
                        mSplashVideoView.pause();
                    }
                }
                return false;
            }
        });

        mSplashVideoView.invalidate();
        mSplashVideoView.setVideoPath(adItem.resFilePath);
        mSplashVideoView.start();
        mSplashVideoView.requestFocus();
    }

    private static final int AFP_LIMIT_VIDEO_STANDARD_WIDTH = 750;
    private static final int AFP_LIMIT_VIDEO_STANDARD_HEIGHT = 1334;
    /**
     * The standard size with a tolerance of 10 on each side gives widths 740 to 760 and heights
     * 1324 to 1344.
     */
    private static final int AFP_LIMIT_VIDEO_STANDARD_MIN_WIDTH = AFP_LIMIT_VIDEO_STANDARD_WIDTH - 10;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MAX_WIDTH = AFP_LIMIT_VIDEO_STANDARD_WIDTH + 10;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MIN_HEIGHT = AFP_LIMIT_VIDEO_STANDARD_HEIGHT - 10;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MAX_HEIGHT = AFP_LIMIT_VIDEO_STANDARD_HEIGHT + 10;
    private static final int AFP_LIMIT_VIDEO_MAX_DISPLAY_TIME = 7500;

    /**
     * Looks up the item at imageIndex, so the index must be within adItemList. When that item has
     * a background color and the device is immersive, the skip label turns white and the status
     * bar is set transparent in dark mode.
     */
    private void updateBackground(int imageIndex) {
        AdItem imageObj = mAdResult.adItemList.get(imageIndex);
        if (!TextUtils.isEmpty(imageObj.bgColor)) {
            Color.parseColor(imageObj.bgColor);
            if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
                mSkipTextView.setTextColor(Color.parseColor("#ffffff"));
                ImmersiveStatusBarUtil.setStatusBarDarkMode(mActivity, Color.parseColor("#00000000"));
            }
        }

    }

    /**
     * 设置启动页跳转
     *
     * @param link
     */
    private void onLinkBtnClick(String link) {
        // Links starting with the given scheme prefix go to the app's custom action handler;
        // others open in a WebViewPage built from the link.
        try {
            IPageContext pageContext = AMapPageUtil.getPageContext();
            if (link.startsWith("changxingyyd")) {
                ApplicationUtil.onCustomActon(link, null);
            } else {
                PageBundle bundle = new PageBundle();
                bundle.putObject("h5_config", new WebViewPageConfig(link));
                // With no current page context the MVP activity context opens the page instead,
                // and the early return skips the click log, though the finally block still runs.
                if (pageContext == null) {
                    MvpActivityContext activityContext = AMapPageFramework.getMvpActivityContext();
                    if (activityContext != null) {
                        activityContext.startPage(WebViewPage.class, bundle);
                    }
                    return;
                }
                pageContext.startPage(WebViewPage.class, bundle);
            }
            JSONObject object = new JSONObject();
            try {
                object.put("id", mAdResult.adId);
            } catch (Exception ex) {

            }
            // The click event uses the same package-type split and ad id as the close event.
            if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_click", object);
            } else {
                Ajx3ActionLogUtil.actionEventOnline("openapppage", "click_eventopenapppage", object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, early return and exception alike; since both click paths set the
            // flag before calling here, a link click ends the splash.
            if (mIsButtonClicked) {
                mAdSplashListener.startApp();
            }
        }
    }

    private void startApp() {
        mAdSplashListener.startApp();
    }


    enum SplashType {
        IMAGE,
        VIDEO,
    }

    private int videoPosition = 0;

    /**
     * 继续播放视频开屏页
     */
    public void playVideo() {
        // Resumes from the position saved by getVideoSplashPosition, or from the start if none was
        // saved.
        mSplashVideoView.seekTo(videoPosition);
        mSplashVideoView.start();
    }

    /**
     * 获取当前视频播放的位置
     */
    public void getVideoSplashPosition() {
        // Call before the video stops, so playVideo can later seek back to this point.
        videoPosition = mSplashVideoView.getCurrentPosition();
    }
}
