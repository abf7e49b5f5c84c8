/* Stand-in for the cloud push SDK (com.alibaba.sdk.android.push): one phone maker's push channel; see VendorChannel. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

import com.alibaba.sdk.android.push.register.VendorChannel;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        return VendorChannel.open("huawei");
    }
}
