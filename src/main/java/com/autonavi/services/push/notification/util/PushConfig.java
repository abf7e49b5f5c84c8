package com.autonavi.services.push.notification.util;

import com.autonavi.foundation.utils.MapSharePreference;

/**
 * The user's push setting, kept in the app's preferences; push is on unless turned off.
 */
public final class PushConfig {

    static final String SP_KEY_PUSH_ENABLE = "push_enable";

    private PushConfig() {
    }

    public static boolean getPushEnable() {
        // A new preference wrapper on each call, so the current stored value is read; a missing
        // key means on.
        return new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(SP_KEY_PUSH_ENABLE, true);
    }
}
