/* Stand-in for the payment SDK (com.alipay.sdk.app): no payment service exists on this machine, so nothing
 * is ever paid through it; it reports the version of this stand-in. */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Unlike the real PayTask, this one pays nothing, and getVersion always gives this fixed string
 * rather than the payment SDK's version.
 */
public class PayTask {
    private static final String VERSION = "0.0-standin";

    /** A payment needs a screen to show in, so there must be an activity. */
    public PayTask(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
    }

    public String getVersion() {
        return VERSION;
    }
}
