package com.autonavi.business.app.init;

import android.support.annotation.NonNull;

import com.autonavi.business.wing.WingApplication;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.foundation.utils.UserIdentifierTool;

/**
 * Network start-up.
 */
public class Network {

    /**
     * Start-up step that creates the shared HTTP service and refreshes the cached device id that
     * requests carry.
     */
    public static class NetworkInitialization extends Initialization {

        @Override
        public void doInitialization(WingApplication application) {
            // The return value is discarded; the call only creates the shared instance during
            // start-up.
            HttpService.getInstance();
            // The result is ignored; only the value it caches matters.
            UserIdentifierTool.getImei(application);
        }

        @NonNull
        @Override
        String getBizName() {
            return "Network";
        }
    }
}
