package com.autonavi.minimap.alc.inter.impl;

import com.autonavi.minimap.alc.inter.IALCRecordNetwork;

/** Sends record logs the way {@link ALCDefaultNetwork} sends logs. */
public class ALCDefaultRecordNetwork implements IALCRecordNetwork {

    private final ALCDefaultNetwork mNetwork = new ALCDefaultNetwork();

    @Override
    public String requestSynchronous(String url, String data) {
        // Swaps the arguments back: this interface takes url first, ALCDefaultNetwork data first.
        return mNetwork.requestSynchronous(data, url);
    }
}
