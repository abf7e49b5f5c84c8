/*
 * Reads and writes single string and long values in private shared-preferences files named by the
 * caller. Every method tolerates a null context: writes do nothing, and reads return null or the
 * given default.
 */
package com.amap.api.col.driver;

import android.content.Context;

/** The SDK's small persisted values, in the named shared-preferences file. */
public final class PrefsStore {
    public static String getString(Context context, String file, String key) {
        // Null when the key was never stored.
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        if (context != null) {
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // a read right after sees the new value.
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public static void put(Context context, String file, String key, long value) {
        if (context != null) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        }
    }

    /** The stored long, or the default when none is stored. */
    public static Object get(Context context, String file, String key, Long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // The long is boxed and returned as Object, so callers cast it to Long. getLong throws
        // ClassCastException if the key holds a value of another type.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void remove(Context context, String file, String key) {
        if (context != null) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }
}
