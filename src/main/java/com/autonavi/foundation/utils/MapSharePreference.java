/*
 * Wraps one private preference file of the application, opened through the global application so
 * no Context is needed. Reads go straight to the file, while writes go through a single editor
 * kept by each instance. Every put and clear applies at once, so commit() is only needed to force
 * a synchronous disk write and learn whether it succeeded. A SharePreferenceName opens the file
 * named exactly like the constant.
 */
package com.autonavi.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * A named preference file of the application. Writes are applied at once; commit() writes them
 * to disk synchronously.
 */
public class MapSharePreference {

    /** The preference files; each constant's name is its file name. */
    public enum SharePreferenceName {
        SharedPreferences, APP_Cloud_Config, save_mult_cp, save_property_data
    }

    private final SharedPreferences mPrefs;
    /**
     * Created on the first write and reused by every later put, clear and commit of this instance.
     */
    private SharedPreferences.Editor mEditor;

    public MapSharePreference(SharePreferenceName name) {
        this(name.name());
    }

    public MapSharePreference(String name) {
        // AMapAppGlobal.getApplication() must already return the application when this runs.
        mPrefs = AMapAppGlobal.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences sharedPrefs() {
        return mPrefs;
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        return mEditor;
    }

    public boolean getBooleanValue(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public int getIntValue(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public long getLongValue(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public float getFloatValue(String key, float def) {
        return mPrefs.getFloat(key, def);
    }

    public String getStringValue(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void putBooleanValue(String key, boolean value) {
        editor().putBoolean(key, value).apply();
    }

    public void putIntValue(String key, int value) {
        editor().putInt(key, value).apply();
    }

    public void putLongValue(String key, long value) {
        editor().putLong(key, value).apply();
    }

    public void putStringValue(String key, String value) {
        editor().putString(key, value).apply();
    }

    /**
     * Same as putStringValue.
     */
    public void put(String key, String value) {
        putStringValue(key, value);
    }

    public void clear() {
        // Removes every key of the file, not only those written through this instance.
        editor().clear().apply();
    }

    public boolean commit() {
        // Blocks the calling thread until the file is written; true on success.
        return editor().commit();
    }
}
