/*
 * Looks up settings by key, first among values set at run time, then in the application's manifest
 * meta-data, which is read once and cached. Both public methods lock the single instance, so
 * threads see one consistent map.
 */
package com.autonavi.foundation.network2.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * The server addresses and other network settings by key ("aos_url", "user_level_url"...).
 * They come from the application's meta-data of the same name; a value set here replaces it.
 * An unknown key gives "".
 */
public final class ConfigerHelper {

    private static final ConfigerHelper INSTANCE = new ConfigerHelper();

    private final Map<String, String> mValues = new HashMap<>();
    private Bundle mMetaData;

    private ConfigerHelper() {
    }

    public static ConfigerHelper getInstance() {
        return INSTANCE;
    }

    public synchronized String getKeyValue(String key) {
        String value = mValues.get(key);
        // Only a missing override falls through to the meta-data; setting "" hides the meta-data
        // value.
        if (value == null) {
            Bundle meta = metaData();
            Object metaValue = meta != null ? meta.get(key) : null;
            // Meta-data keeps typed values, so a number entry such as 8080 comes back as the text
            // "8080".
            value = metaValue != null ? metaValue.toString() : "";
        }
        return value;
    }

    public synchronized void setKeyValue(String key, String value) {
        if (value == null) {
            // Passing null removes the override, which brings the meta-data value back.
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    private Bundle metaData() {
        Context context = AMapAppGlobal.getApplication();
        // Without an application context nothing is cached and null is returned, so the next
        // lookup tries again.
        if (mMetaData == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                mMetaData = info.metaData != null ? info.metaData : new Bundle();
            } catch (PackageManager.NameNotFoundException e) {
                mMetaData = new Bundle();
            }
        }
        return mMetaData;
    }
}
