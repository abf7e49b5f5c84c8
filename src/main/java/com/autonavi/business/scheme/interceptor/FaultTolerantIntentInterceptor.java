package com.autonavi.business.scheme.interceptor;

import android.app.Activity;
import android.content.Intent;

import com.autonavi.business.scheme.IIntentInterceptor;
import com.autonavi.foundation.utils.ToastHelper;

/**
 * The last stop of an app-scheme intent nothing else took: tells the user this version cannot
 * open it, so the link does not fail silently.
 */
public class FaultTolerantIntentInterceptor implements IIntentInterceptor {

    /**
     * The activity is checked at dispatch time, because it can be finishing by then.
     */
    private final Activity mActivity;

    public FaultTolerantIntentInterceptor(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean dispatch(Intent intent) {
        // With no data there is no link to report, and a finishing activity has no screen for a
        // toast. Returning false leaves the intent to whoever dispatched it.
        if (intent == null || intent.getData() == null || mActivity.isFinishing()) {
            return false;
        }
        ToastHelper.showToast("当前版本暂不支持打开该链接");
        // True marks the intent as handled.
        return true;
    }
}
