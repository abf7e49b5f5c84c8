/*
 * Default cloud settings: the empty JSON object lists no "storge" levels, so ALCManager keeps
 * every level, and it uploads only while the application reports a connected network.
 */
package com.autonavi.minimap.alc.inter.impl;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.network.util.NetworkReachability;
import com.autonavi.minimap.alc.inter.IALCCloudStrategy;

/** No cloud settings: every level is kept and sent. */
public class ALCDefaultCloudStrategy implements IALCCloudStrategy {

    @Override
    public String cloudStrategy() {
        return "{}";
    }

    @Override
    public int currentNetworkStatus() {
        return NetworkReachability.isConnected(AMapAppGlobal.getApplication()) ? 2 : 1;
    }
}
