/*
 * Holds the credential strings that startup passes to third-party SDKs; the subclass-provided
 * configuration fills them through setters. Each getter replaces a missing value with a fallback
 * before returning it, so callers never receive null. Most getters log an error and store an empty
 * string; the IM key getter stores a fixed default string; the open-SDK key getter silently
 * substitutes its default for both null and empty values. Because the fallback is written back
 * into the field, later reads return it without logging again.
 */
package com.autonavi.business.application;

import android.text.TextUtils;

import com.autonavi.common.utils.Logs;

/**
 * 这个类是管理在Application里面要用到敏感数据(如"门票",秘钥,加密串)
 * 主要数据有:
 * 1) Notification:
 * 1.1)云推送
 * 1.2)小米推送
 * 1.3)OPPO推送
 * 1.4)MEIZU推送
 * 2)分享登陆:
 * 2.1)QQ
 * 2.2)微信
 * 2.3)钉钉
 * 3)im:
 * 3.1)环信
 * 3) 开屏key
 * ...
 */

public class ApplicationConfig {

    /**
     * Log tag used for the missing-value errors raised by the getters.
     */
    private static final String TAG = "ApplicationConfig";

    //DingTalkAppID
    private String dingTalkAppId;
    //WechatAppID
    private String wechatAppId;
    //TencentAppID (QQ分享)
    private String tecentAppId;
    //阿里云推送keys
    private String cloudPushAppKey;
    private String cloudPushAppSecret;
    //小米推送id  key
    private String xiaomiPushId;
    private String xiaomiPushKey;
    //OPPO 推送id key
    private String oppoPushKey;
    private String oppoPushSecret;
    //环信key
    private String emAppKey;
    //开屏key
    private String amapOpenSdkKey;

    private String meizuAppId;

    private String meizuAppKey;

    public String getDingTalkAppId() {
        // Only null triggers the fallback; an empty string set explicitly is returned as is, with
        // nothing logged.
        if (dingTalkAppId == null) {
            Logs.e(TAG, "DingTalkAppId must not null!");
            // Writing the fallback back means the error is logged once per null value, until a
            // setter assigns null again.
            dingTalkAppId = "";
        }
        return dingTalkAppId;
    }

    public void setDingTalkAppId(String dingTalkAppId) {
        // Accepts null; the getter then applies its fallback on the next read.
        this.dingTalkAppId = dingTalkAppId;
    }

    public String getWechatAppId() {
        if (wechatAppId == null) {
            Logs.e(TAG, "WechatAppId must not null!");
            wechatAppId = "";
        }
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getTecentAppId() {
        if (tecentAppId == null) {
            Logs.e(TAG, "TecentAppId must not null!");
            tecentAppId = "";
        }
        return tecentAppId;
    }

    public void setTecentAppId(String tecentAppId) {
        this.tecentAppId = tecentAppId;
    }

    public String getCloudPushAppKey() {
        if (cloudPushAppKey == null) {
            Logs.e(TAG, "CloudPushAppKey must not null!");
            cloudPushAppKey = "";
        }
        return cloudPushAppKey;
    }

    public void setCloudPushAppKey(String cloudPushAppKey) {
        this.cloudPushAppKey = cloudPushAppKey;
    }

    public String getCloudPushAppSecret() {
        if (cloudPushAppSecret == null) {
            Logs.e(TAG, "CloudPushAppSecret must not null!");
            cloudPushAppSecret = "";
        }
        return cloudPushAppSecret;
    }

    public void setCloudPushAppSecret(String cloudPushAppSecret) {
        this.cloudPushAppSecret = cloudPushAppSecret;
    }

    public String getXiaomiPushId() {
        if (xiaomiPushId == null) {
            Logs.e(TAG, "XiaomiPushId must not null!");
            xiaomiPushId = "";
        }
        return xiaomiPushId;
    }

    public void setXiaomiPushId(String xiaomiPushId) {
        this.xiaomiPushId = xiaomiPushId;
    }

    public String getXiaomiPushKey() {
        if (xiaomiPushKey == null) {
            Logs.e(TAG, "XiaomiPushKey must not null!");
            xiaomiPushKey = "";
        }
        return xiaomiPushKey;
    }

    public void setXiaomiPushKey(String xiaomiPushKey) {
        this.xiaomiPushKey = xiaomiPushKey;
    }

    public String getOppoPushKey() {
        if (oppoPushKey == null) {
            Logs.e(TAG, "OppoPushKey must not null!");
            oppoPushKey = "";
        }
        return oppoPushKey;
    }

    public void setOppoPushKey(String oppoPushKey) {
        this.oppoPushKey = oppoPushKey;
    }

    public String getOppoPushSecret() {
        if (oppoPushSecret == null) {
            Logs.e(TAG, "OppoPushSecret must not null!");
            oppoPushSecret = "";
        }
        return oppoPushSecret;
    }

    public void setOppoPushSecret(String oppoPushSecret) {
        this.oppoPushSecret = oppoPushSecret;
    }

    public String getEmAppKey() {
        if (emAppKey == null) {
            Logs.e(TAG, "EmAppKey must not null!");
            // Unlike the other getters, this fallback is a non-empty string, so a caller cannot
            // detect a missing key by testing for "".
            emAppKey = "YOUR_EM_APP_KEY";
        }
        return emAppKey;
    }

    public void setEmAppKey(String emAppKey) {
        this.emAppKey = emAppKey;
    }

    public String getAmapOpenSdkKey() {
        // Uses isEmpty rather than a null check, so both null and "" are replaced, and no error is
        // logged.
        if (TextUtils.isEmpty(amapOpenSdkKey)) {
            amapOpenSdkKey = "YOUR_AMAP_OPEN_SDK_KEY";
        }
        return amapOpenSdkKey;
    }

    public void setAmapOpenSdkKey(String amapOpenSdkKey) {
        this.amapOpenSdkKey = amapOpenSdkKey;
    }

    public String getMeizuAppId() {
        if (meizuAppId == null) {
            Logs.e(TAG, "meizuAppId must not null!");
            meizuAppId = "";
        }
        return meizuAppId;
    }

    public void setMeizuAppId(String meizuAppId) {
        this.meizuAppId = meizuAppId;
    }

    public String getMeizuAppKey() {
        if (meizuAppKey == null) {
            Logs.e(TAG, "meizuAppKey must not null!");
            meizuAppKey = "";
        }
        return meizuAppKey;
    }

    public void setMeizuAppKey(String meizuAppKey) {
        this.meizuAppKey = meizuAppKey;
    }
}
