package com.autonavi.services.account.util;

import android.content.Context;

import com.autonavi.business.app.amapLog.AmapLogConstant;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.realperson.sdk.RPVerify;

import java.util.HashMap;
import java.util.Map;

import unnamed.OfflineActionLog;

/**
 * The face checks of the identity SDK for the scripts: faceAuthenticate registers the driver's
 * face, verify checks it, each with the verify token the server gave. The callback gets
 * (audit state, code): 1 passed, 2 failed, -1 not done, 0 error.
 */
public class RPSDKManager {

    private static RPSDKManager sInstance;
    private boolean mInitialized;

    private RPSDKManager() {
    }

    /**
     * The context is not used; there is only ever one instance.
     */
    public static synchronized RPSDKManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RPSDKManager();
        }
        return sInstance;
    }

    /** Starts the SDK once; later calls do nothing. */
    public synchronized void initialize(Context context) {
        // Later calls, even with another context, leave the first initialization in place.
        if (!mInitialized) {
            RPVerify.init(context);
            mInitialized = true;
        }
    }

    public void faceAuthenticate(String token, JsFunctionCallback callback) {
        start("faceAuthenticate", token, callback);
    }

    public void verify(String token, JsFunctionCallback callback) {
        start("verify", token, callback);
    }

    private void start(final String action, String token, final JsFunctionCallback callback) {
        RPVerify.start(token, new RPVerify.RPCompletedListener() {
            @Override
            public void onAuditResult(int audit, String code) {
                Map<String, String> params = new HashMap<>();
                // The action name tells registration and verification apart in the log.
                params.put("action", action);
                params.put("audit", String.valueOf(audit));
                params.put("code", code);
                // Every outcome is logged before the callback, even when there is no callback.
                OfflineActionLog.a(AmapLogConstant.ALC_FROM_NATIVE, AmapLogConstant.ALC_EVENTCODE_RPSDK, params);
                if (callback != null) {
                    callback.callback(audit, code);
                }
            }
        });
    }
}
