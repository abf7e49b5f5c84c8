/* Stand-in for the cloud push SDK (com.alibaba.sdk.android.push): hands out the device's one push service. */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

import android.content.Context;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    /** Null until init has run. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
