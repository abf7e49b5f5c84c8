package com.autonavi.foundation.common;

import java.util.HashMap;

/**
 * Arguments handed to a page. Unlike an android Bundle it holds any object (callbacks, configs)
 * as it is, without parcelling. Flags tell the page stack how to start the page, e.g. flag 4
 * carries how far down the stack the target page sits.
 */
public class PageBundle {

    /**
     * A null key or a null value is allowed, and putting a key again replaces its value.
     */
    private final HashMap<String, Object> mValues = new HashMap<>();
    /**
     * Flags are kept apart from the values, so a flag number never clashes with a key.
     */
    private final HashMap<Integer, Integer> mFlags = new HashMap<>();

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public Object getObject(String key) {
        return mValues.get(key);
    }

    public void putObject(String key, Object value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        // Any stored object gives its toString. For example, after putInt("k", 5), getString("k")
        // gives "5".
        return value != null ? value.toString() : null;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        // Any Number is narrowed. For example, a Long of 4294967297 gives 1, while a stored String
        // "5" gives defaultValue.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        // Only a stored Boolean counts; the string "true" gives defaultValue.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void setFlags(int flag, int value) {
        mFlags.put(flag, value);
    }

    public boolean hasFlag(int flag) {
        return mFlags.containsKey(flag);
    }

    /** The value set with {@link #setFlags}, or 0 when the flag is not set. */
    public int getFlags(int flag) {
        Integer value = mFlags.get(flag);
        // An unset flag and a flag set to 0 both give 0; hasFlag tells the two apart.
        return value != null ? value : 0;
    }

    @Override
    public String toString() {
        return "PageBundle" + mValues + (mFlags.isEmpty() ? "" : " flags" + mFlags);
    }
}
