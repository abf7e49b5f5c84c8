/*
 * Runs as a start-up step that sets the global hotFixEnable switch from the cloud config, with
 * true when no value is stored. It deletes the patch folder when the switch is off or when the
 * version code stored at the last start differs from the current one, then stores the current
 * code. CrashCleanHelper uses getPatchDir() to clear the same folder.
 */
package com.autonavi.business.app.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.MapSharePreference;

import java.io.File;

/**
 * Start-up step for native hot fixes: reads the cloud switch, and drops downloaded patches when
 * the switch is off or when they were made for another app version.
 */
public class Hotfix extends Initialization {
    private static final String KEY_PATCH_VERSION = "hotfix_patch_app_version";

    /**
     * Folder where downloaded patches are kept.
     */
    public static File getPatchDir(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(context.getFilesDir(), "hotfix");
    }

    @Override
    public void doInitialization(WingApplication application) {
        MapSharePreference cloud = new MapSharePreference(MapSharePreference.SharePreferenceName.APP_Cloud_Config);
        ApplicationUtil.hotFixEnable = cloud.getBooleanValue("androidNativeHotFixEnabled", true);

        // 0 stays when the package lookup throws.
        int version = 0;
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = new MapSharePreference("SharedPreferences").sharedPrefs();
        // The default is the current version, so a first start with nothing stored keeps the
        // patches; a stored 120 against a current 121 deletes them.
        if (!ApplicationUtil.hotFixEnable || sp.getInt(KEY_PATCH_VERSION, version) != version) {
            delete(getPatchDir(application));
        }
        // The code is written on every start, so after an upgrade the patches are dropped only
        // once.
        sp.edit().putInt(KEY_PATCH_VERSION, version).apply();
    }

    /**
     * Children are deleted first because File.delete() fails on a non-empty folder; listFiles()
     * returns null for a plain file or a missing path.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @NonNull
    @Override
    String getBizName() {
        return "Hotfix";
    }
}
