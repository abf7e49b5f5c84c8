/*
 * Resolves where the app writes files: the shared external storage root, the app-specific external
 * directory, or the internal files directory as a last resort. getStorageLocation lazily loads the
 * stored choice from shared preferences into the static sStorageState, which starts at -1
 * (undefined). setStorageSdcard updates and persists that choice. The directory getters all read
 * it, so until a choice is stored every getter takes the sandbox branch, and
 * getExternalAutonaviDir appends a fixed subfolder to whatever getExternalDir returns.
 */
package com.autonavi.business.photoupload.utils;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.BizDebugLog;

public class StorageUtil {

    public static final int STORAGE_LOCATION_SANDBOX = 0;
    public static final int STORAGE_LOCATION_SDCARD = 1;
    public static final int STORAGE_LOCATION_UNDEFINED = -1;
    /**
     * Cached storage choice; -1 means nothing has been read or stored yet, and while it stays -1
     * getStorageLocation rereads preferences on every call.
     */
    private static int sStorageState = -1;

    private static final String SP_KEY_STORAGE_SDCARD = "storage_sdcard";
    private static final String AUTONAVI = "jyj";

    @NonNull
    public static File getExternalDir() {
        File file = null;
        if (getStorageLocation() == STORAGE_LOCATION_SDCARD) {
            file = Environment.getExternalStorageDirectory();
            if (file == null) {
                file = getExternalSandboxDir();
            }
        } else {
            file = getExternalSandboxDir();
        }
        return file;
    }

    @NonNull
    public static File getExternalAutonaviDir() {
        File path = getExternalDir();
        return new File(path, AUTONAVI);
    }

    @NonNull
    public static File getExternalSandboxDir() {
        File path = AMapAppGlobal.getApplication().getExternalFilesDir(null);
        if (path != null) {
            return path;
        }
        return FileUtil.getFilesDir();
    }

    @NonNull
    public static File getExternalMediaDir() {
        File file = null;
        if (getStorageLocation() == STORAGE_LOCATION_SDCARD) {
            file = Environment.getExternalStorageDirectory();
            if (file == null) {
                file = getExternalSandboxDir();
            }
        } else {
            // Outside SDCARD mode it takes the first media directory, but the array, its length or
            // its first entry may be unusable, and then the sandbox directory is used instead.
            final File[] paths = AMapAppGlobal.getApplication().getExternalMediaDirs();
            if (paths != null && paths.length > 0 && paths[0] != null) {
                file = paths[0];
            } else {
                file = getExternalSandboxDir();
            }
        }
        return file;
    }


    /**
     * Returns 0, 1 or -1; the preference default of -1 means an app that never called
     * setStorageSdcard stays undefined here.
     */
    public static int getStorageLocation() {
        if (sStorageState == -1) {
            final MapSharePreference sp = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences.toString());
            sStorageState = sp.getIntValue(SP_KEY_STORAGE_SDCARD, -1);
            if (sStorageState != -1) {
                logStorageType(sStorageState == 1);
            }
        }
        return sStorageState;
    }

    public static void setStorageSdcard(boolean value) {
        BizDebugLog.d("paas.permission", "StorageUtil",
                "setStorageSdcard = " + value);
        // Returns early when the cache already matches the request; the cache is not loaded first,
        // so a call made while it is still -1 always writes.
        if ((sStorageState == STORAGE_LOCATION_SDCARD && value)
                || (sStorageState == STORAGE_LOCATION_SANDBOX && !value)) {
            return;
        }
        logStorageType(value);
        // A request for SDCARD becomes SANDBOX when write-external-storage permission is missing,
        // so setStorageSdcard(true) without that permission persists 0, not 1.
        if (value && PermissionUtil.hasWriteExternalStorage()) {
            sStorageState = STORAGE_LOCATION_SDCARD;
        } else {
            sStorageState = STORAGE_LOCATION_SANDBOX;
        }
        // Persisting the resolved state lets getStorageLocation recover it after the static cache
        // is lost with the process.
        final MapSharePreference sp = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences.toString());
        sp.putIntValue(SP_KEY_STORAGE_SDCARD, sStorageState);
    }

    private static void logStorageType(boolean sdcard) {
        final Map<String, String> params = new HashMap<>();
        final String type = sdcard ? "沙箱外" : "沙箱内";
        params.put("type", type);
    }
}
