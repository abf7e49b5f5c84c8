/* Stand-in for the cloud push SDK (com.alibaba.sdk.android.push): one phone maker's push channel; see VendorChannel. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static boolean register(Context context, String appKey, String appSecret) {
        return VendorChannel.open("oppo", appKey, appSecret);
    }
}
