package com.autonavi.services.account.network;

import android.text.TextUtils;

import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.services.account.api.IAccountService;

/**
 * Hands this device's push id to the server for the logged-in user, through the account
 * service; nothing is sent while nobody is logged in or no account service is there.
 */
public final class PushDeviceIdUploader {

    private PushDeviceIdUploader() {
    }

    public static void upload() {
        IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
        // Guards a missing service too; bindPushService checks the token again and also needs a
        // push service.
        if (accountService != null && !TextUtils.isEmpty(accountService.getLoginToken())) {
            accountService.bindPushService();
        }
    }
}
