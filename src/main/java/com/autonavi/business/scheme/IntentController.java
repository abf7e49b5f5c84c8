package com.autonavi.business.scheme;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.autonavi.business.scheme.interceptor.AmapUriIntentInterceptor;
import com.autonavi.business.scheme.interceptor.AndroidAmapIntentInterceptor;

/**
 * Hands the app-scheme intents of the host activity to the interceptors. Inner intents (links
 * inside the app) are dispatched at once; outer ones (the launch intent, new intents from other
 * apps) go through the interceptor that records the source app and may defer the dispatch.
 */
public class IntentController {

    private final AmapUriIntentInterceptor mInnerInterceptor;
    private final AndroidAmapIntentInterceptor mOuterInterceptor;
    /**
     * Kept from the last outer intent. Inner intents leave it unchanged.
     */
    private boolean mFromThird;

    public IntentController(Activity activity) {
        mInnerInterceptor = new AmapUriIntentInterceptor(activity);
        mOuterInterceptor = new AndroidAmapIntentInterceptor(activity);
    }

    public boolean innerDispatch(Intent intent) {
        // Only uris the inner interceptor recognises are tried. Null or other intents give false.
        return intent != null && AmapUriIntentInterceptor.isAmapuriIntent(intent) && mInnerInterceptor.dispatch(intent);
    }

    public boolean outerDispatch(Intent intent) {
        if (intent == null || !AndroidAmapIntentInterceptor.isAndroidAmapIntent(intent)) {
            return false;
        }
        // Reset for each outer intent, so state from an earlier intent does not carry over.
        mOuterInterceptor.reset();
        // Any non-empty sourceApplication query parameter counts as coming from another app.
        mFromThird = !TextUtils.isEmpty(intent.getData().getQueryParameter("sourceApplication"));
        return mOuterInterceptor.dispatch(intent);
    }

    /** Whether the last outer intent came from another app. */
    public boolean isFromThird() {
        return mFromThird;
    }
}
