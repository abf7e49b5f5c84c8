/*
 * Reads the installed package's info on each call and turns a missing package into empty defaults.
 */
package com.autonavi.foundation.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The installed app's version.
 */
public class CommonUtils {

    private static PackageInfo packageInfo() {
        Application app = AMapAppGlobal.getApplication();
        try {
            // Flags 0 asks for no extra sections; the version name and code come with the basic
            // info.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        // A package that can't be found reports version code 0.
        return info == null ? 0 : info.versionCode;
    }
}
