package com.autonavi.business.app.init;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.sdcard.PathManager;

import java.io.File;

/**
 * Start-up step that makes sure the map data root and its "jyj" folder (logs, update files)
 * exist before anything writes there.
 */
public class MapDataPath extends Initialization {

    @Override
    public void doInitialization(WingApplication application) {
        String root = PathManager.getInstance().getDefaultRootPath();
        // Skipped without a root: new File("", "jyj") would resolve to "/jyj" at the filesystem
        // root.
        if (!TextUtils.isEmpty(root)) {
            // Also creates a missing root. The result is ignored; existing folders are fine.
            new File(root, "jyj").mkdirs();
        }
    }

    @NonNull
    @Override
    String getBizName() {
        return "MapDataPath";
    }
}
