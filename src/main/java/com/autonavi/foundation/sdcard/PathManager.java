package com.autonavi.foundation.sdcard;

import android.content.Context;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;

/** Where the app keeps its files: on external storage when it is there, else internally. */
public final class PathManager {

    private static final PathManager INSTANCE = new PathManager();

    private PathManager() {
    }

    public static PathManager getInstance() {
        return INSTANCE;
    }

    public String getDefaultRootPath() {
        Context context = AMapAppGlobal.getApplication();
        if (context == null) {
            // Null before the application exists.
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        // External storage may be missing, so callers can get either folder, and the answer may
        // differ between calls.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
