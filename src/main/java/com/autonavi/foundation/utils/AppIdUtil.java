package com.autonavi.foundation.utils;

import android.app.Application;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The third-party app ids and the map SDK key the application was configured with, and the
 * app's display name.
 */
public class AppIdUtil {
    /**
     * Each starts as "" and stays so until set. A setter given null makes its getter return null.
     */
    private static String sWxAppId = "";
    private static String sQQAppId = "";
    private static String sDingDingAppId = "";
    private static String sAmapOpenSdkKey = "";

    public static void setWxAppId(String id) {
        sWxAppId = id;
    }

    public static String getWxAppId() {
        return sWxAppId;
    }

    public static void setQQAppId(String id) {
        sQQAppId = id;
    }

    public static String getQQAppId() {
        return sQQAppId;
    }

    public static void setDingDingAppId(String id) {
        sDingDingAppId = id;
    }

    public static String getDingDingAppId() {
        return sDingDingAppId;
    }

    public static void setAmapOpenSdkKey(String key) {
        sAmapOpenSdkKey = key;
    }

    public static String getAmapOpenSdkKey() {
        return sAmapOpenSdkKey;
    }

    /** The label the application is installed under. */
    public static String getAppName() {
        Application app = AMapAppGlobal.getApplication();
        // When no label is set, loadLabel falls back to the package name.
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }
}
