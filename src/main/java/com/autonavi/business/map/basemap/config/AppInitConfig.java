package com.autonavi.business.map.basemap.config;

import android.text.TextUtils;

import com.autonavi.foundation.network2.app.ConfigerHelper;

/**
 * The app's start-up settings, read from the app settings (ConfigerHelper) by key.
 */
public final class AppInitConfig {

    private static final AppInitConfig INSTANCE = new AppInitConfig();

    private AppInitConfig() {
    }

    public static AppInitConfig getInstance() {
        return INSTANCE;
    }

    /** The "log_local" setting: "1" keeps the logs on the device instead of uploading them. */
    public String getLogLocal(String defValue) {
        String value = ConfigerHelper.getInstance().getKeyValue("log_local");
        // A missing or empty setting gives defValue, so callers get the setting only when it has
        // text.
        return TextUtils.isEmpty(value) ? defValue : value;
    }
}
