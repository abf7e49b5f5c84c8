/* Stand-in for the cloud push SDK (com.alibaba.sdk.android.push): the phone makers' own push channels.
 * A maker's channel opens only on a device of that maker (android.os.Build) and with every key given. */
package com.alibaba.sdk.android.push.register;

import android.os.Build;

import java.util.Locale;

public final class VendorChannel {
    private VendorChannel() {
    }

    public static boolean open(String maker, String... keys) {
        for (String key : keys) {
            if (key == null || key.trim().isEmpty()) {
                return false;
            }
        }
        String device = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        return device.contains(maker);
    }
}
