package com.autonavi.business.ajx3.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the ajx bundle upgrade (single engine; the multi-tenant twin is
 * Ajx3MultiCPSPUtil): bundle records, engine version, the interrupted check, and the app version
 * the records belong to.
 */
public class Ajx3SpUtil {
    private static final String SP_NAME = "Aui_Cache";
    private static final String AJX_BUNDLE_NAMES = "ajx_bundle_names";
    private static final String AJX_BUNDLE_INFO = "ajx_bundle_info";
    private static final String AJX_ENGINE_VERSION = "ajx_engine_version";
    private static final String LAST_CHECK_RESPONSE = "last_check_update_response";
    private static final String LAST_CHECK_TASK = "last_check_update_task";
    /** Int since this version; older installs stored a "a.b.c.d" text under the same key. */
    private static final String APP_VERSION = "ajx_app_version";
    private static final String APP_VERSION_NAME = "ajx_app_version_name";

    private Ajx3SpUtil() {
    }

    private static SharedPreferences sp(Context context) {
        // Every key lives in one private prefs file, "Aui_Cache".
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // A missing key reads as "".
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply writes to disk later, but reads in this process see the new value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getBundleNames(Context context) {
        return get(context, AJX_BUNDLE_NAMES);
    }

    public static void setBundleNames(Context context, String names) {
        put(context, AJX_BUNDLE_NAMES, names);
    }

    public static String getBundleInfo(Context context) {
        return get(context, AJX_BUNDLE_INFO);
    }

    public static void setBundleInfo(Context context, String info) {
        put(context, AJX_BUNDLE_INFO, info);
    }

    public static String getAjxEngineVersion(Context context) {
        return get(context, AJX_ENGINE_VERSION);
    }

    public static void setAjxEngineVersion(Context context, String version) {
        put(context, AJX_ENGINE_VERSION, version);
    }

    public static String getLastCheckResponse(Context context) {
        return get(context, LAST_CHECK_RESPONSE);
    }

    public static void setLastCheckResponse(Context context, String response) {
        put(context, LAST_CHECK_RESPONSE, response);
    }

    /**
     * An empty value means no task is stored.
     */
    static String getLastCheckTask(Context context) {
        return get(context, LAST_CHECK_TASK);
    }

    public static void setLastCheckTask(Context context, String task) {
        put(context, LAST_CHECK_TASK, task);
    }

    /** Throws ClassCastException when an old install stored the version as text. */
    public static int getAppVersion(Context context) {
        // Returns 0 when nothing is stored.
        return sp(context).getInt(APP_VERSION, 0);
    }

    public static void setAppVersion(Context context, int version) {
        // putInt replaces an old text value under the key; after that, getAppVersion no longer
        // throws.
        sp(context).edit().putInt(APP_VERSION, version).apply();
    }

    /** The stored app version as text, whichever way it was stored. */
    public static String getAppVersionCode(Context context) {
        // getAll avoids the typed getters, so an int or a text value both read. 1234 gives "1234";
        // nothing stored gives "0".
        Object value = sp(context).getAll().get(APP_VERSION);
        return value == null ? "0" : String.valueOf(value);
    }

    public static String getAppVersionName(Context context) {
        return get(context, APP_VERSION_NAME);
    }

    public static void setAppVersionName(Context context, String name) {
        put(context, APP_VERSION_NAME, name);
    }
}
