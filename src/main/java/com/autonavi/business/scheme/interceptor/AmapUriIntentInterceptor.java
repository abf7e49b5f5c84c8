/*
 * Handles intents whose URI uses the scheme in AMAP_URI_SCHEME by passing them to
 * MainIntentDispatcher first and, only if that declines, to FaultTolerantIntentInterceptor. Both
 * dispatchers are built from the same Activity in the constructor, and isAmapuriIntent is a static
 * scheme check usable before dispatch.
 */
package com.autonavi.business.scheme.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.scheme.IIntentInterceptor;
import com.autonavi.business.scheme.dispatch.MainIntentDispatcher;

/**
 * 负责拦截scheme为AMAP_URI_SCHEME的显式或隐式intent
 */
public class AmapUriIntentInterceptor implements IIntentInterceptor {

    public static final String AMAP_URI_SCHEME = "changxingyyd";

    private MainIntentDispatcher mMainDispatcher;
    private FaultTolerantIntentInterceptor mFaultTolerantIntentInterceptor;

    public AmapUriIntentInterceptor(Activity activity) {
        mMainDispatcher = new MainIntentDispatcher(activity);
        mFaultTolerantIntentInterceptor = new FaultTolerantIntentInterceptor(activity);
    }

    @Override
    public boolean dispatch(Intent intent) {
        return doAmapUriSchemaNow(intent);
    }

    /**
     * The scheme must match exactly, case included, and only hierarchical URIs qualify, so an
     * opaque URI returns false; paramIntent must not be null.
     */
    public static boolean isAmapuriIntent(Intent paramIntent) {
        Uri uri = paramIntent.getData();
        if (uri != null && uri.isHierarchical()) {
            return TextUtils.equals(uri.getScheme(), AMAP_URI_SCHEME);
        }
        return false;
    }

    /**
     * A missing URI or an empty host returns false without either dispatcher running; otherwise
     * the fault-tolerant result decides whenever the main dispatcher declines.
     */
    private boolean doAmapUriSchemaNow(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        boolean isMainDispatched = mMainDispatcher != null && mMainDispatcher.dispatch(intent);
        if (isMainDispatched) {
            return true;
        }
        return mFaultTolerantIntentInterceptor.dispatch(intent);
    }
}
