/*
 * Supplies the application config for the map app. When isSdk reports true it marks LocalRes as
 * SDK mode and returns whatever getConfig yields; otherwise it builds a new ApplicationConfig
 * filled with keys for IM, push channels, social login and the open SDK. A subclass switches to
 * SDK mode by overriding isSdk and getConfig together.
 */
package com.autonavi.business.application;

import com.autonavi.foundation.utils.LocalRes;

/**
 * 用来初始化地图需要的application
 */
public class MapApplication extends BaseMapApplication {

    @Override
    public ApplicationConfig getApplicationConfig() {
        ApplicationConfig config = null;
        if (isSdk()) {
            // LocalRes.isSDK is set again on every call, so it follows the result of isSdk from
            // the latest call.
            LocalRes.isSDK = true;
            // In SDK mode the result is exactly getConfig's value, which here is null unless a
            // subclass overrides it.
            config = getConfig();
        } else {
            LocalRes.isSDK = false;
            config = new ApplicationConfig();

            //IM
            config.setEmAppKey("YOUR_EM_APP_KEY");
            //云推送
            config.setCloudPushAppKey("YOUR_CLOUD_PUSH_APP_KEY");
            config.setCloudPushAppSecret("YOUR_CLOUD_PUSH_APP_SECRET");
            //小米推送
            config.setXiaomiPushId("YOUR_XIAOMI_PUSH_ID");
            config.setXiaomiPushKey("YOUR_XIAOMI_PUSH_KEY");
            //OPPO推送
            config.setOppoPushKey("YOUR_OPPO_PUSH_KEY");
            config.setOppoPushSecret("YOUR_OPPO_PUSH_SECRET");
            //微信
            config.setWechatAppId("YOUR_WECHAT_APP_ID");
            //腾讯
            config.setTecentAppId("");
            //钉钉
            config.setDingTalkAppId("YOUR_DINGTALK_APP_ID");
            //amap open sdk key
            config.setAmapOpenSdkKey("YOUR_AMAP_OPEN_SDK_KEY");

            config.setMeizuAppKey("YOUR_MEIZU_APP_KEY");
            config.setMeizuAppId("YOUR_MEIZU_APP_ID");
        }
        return config;
    }

    @Override
    public boolean isSupportImmersive() {
        //在java层开启沉浸式的开关
        return true;
    }


    /**
     * sdk 重写此方法， 并返回true
     */
    protected boolean isSdk() {
        return false;
    }

    /**
     * SDK需要的参数
     */
    protected ApplicationConfig getConfig() {
        return null;
    }
}
