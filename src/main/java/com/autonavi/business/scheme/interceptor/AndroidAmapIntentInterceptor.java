/*
 * Handles intents with the scheme in ANDROID_AMAP_SCHEME. It first forwards the sourceApplication
 * query value through NetworkParam.setSa, then dispatches either at once or after a delay on the
 * main thread. The actual dispatch tries MainIntentDispatcher, then
 * FaultTolerantIntentInterceptor. A pending delayed dispatch is held in mDelayTask so that reset
 * can cancel it and remove it from the handler.
 */
package com.autonavi.business.scheme.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.business.scheme.IIntentInterceptor;
import com.autonavi.business.scheme.dispatch.MainIntentDispatcher;
import com.autonavi.foundation.network.NetworkParam;

/**
 * 负责拦截scheme为ANDROID_AMAP_SCHEME的显式或隐式intent
 */
public class AndroidAmapIntentInterceptor implements IIntentInterceptor {

    public static final String ANDROID_AMAP_SCHEME = "changxingyyd";
    /**
     * Delay in milliseconds applied to intents whose owner extra is not one of the listed
     * immediate owners.
     */
    private static final long DELAY_TIME = 500;

    private DelayTask mDelayTask;
    /**
     * Bound to the main looper, so delayed dispatches run on the UI thread whatever thread calls
     * dispatch.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MainIntentDispatcher mMainDispatcher;
    private FaultTolerantIntentInterceptor mFaultTolerantIntentInterceptor;

    public AndroidAmapIntentInterceptor(Activity activity) {
        mMainDispatcher = new MainIntentDispatcher(activity);
        mFaultTolerantIntentInterceptor = new FaultTolerantIntentInterceptor(activity);
    }

    @Override
    public boolean dispatch(final Intent intent) {
        // The value goes to NetworkParam.setSa unless it is absent or equals, ignoring case, one
        // of the five listed names; for example sourceApplication=foo is set and
        // sourceApplication=Amap is not.
        String secrect = intent.getData().getQueryParameter("sourceApplication");
        if (secrect != null
                && !secrect.equalsIgnoreCase("Trip")
                && !secrect.equalsIgnoreCase("notify")
                && !secrect.equalsIgnoreCase("amap")
                && !secrect.equalsIgnoreCase("splash")
                && !secrect.equalsIgnoreCase("nearby")) {
            NetworkParam.setSa(secrect);
        }
        String owner = intent.getStringExtra("owner");
        boolean hasDispatched;
        // Owners banner, js and from_owner dispatch synchronously and return the real result; any
        // other owner, null included, schedules a delayed dispatch and returns true before the
        // dispatchers have run.
        if ("banner".equals(owner) || "js".equals(owner)
                || "from_owner".equals(owner)) {
            hasDispatched = doAndroidAmapSchemaNow(intent);
        } else {
            // Each delayed dispatch overwrites mDelayTask, so reset only reaches the most recently
            // scheduled task.
            mDelayTask = new DelayTask() {
                @Override
                public void runTask() {
                    doAndroidAmapSchemaNow(intent);
                    mDelayTask = null;
                }
            };
            mMainHandler.postDelayed(mDelayTask, DELAY_TIME);
            hasDispatched = true;
        }
        return hasDispatched;
    }

    /**
     * Setting the canceled flag as well as removing the callback means a task the handler has
     * already dequeued still skips runTask.
     */
    public void reset() {
        if (mDelayTask != null) {
            mDelayTask.cancel();
            mMainHandler.removeCallbacks(mDelayTask);
            mDelayTask = null;
        }
    }

    public static boolean isAndroidAmapIntent(Intent paramIntent) {
        if (paramIntent != null) {
            Uri uri = paramIntent.getData();
            if (uri != null && uri.isHierarchical()) {
                // Unlike isAmapuriIntent, this check tolerates a null intent and ignores case in
                // the scheme.
                return ANDROID_AMAP_SCHEME.equalsIgnoreCase(uri.getScheme());
            }
        }
        return false;
    }

    private boolean doAndroidAmapSchemaNow(Intent intent) {
        Uri uri = intent.getData();
        // Used by both the immediate and the delayed path; on the delayed path its return value is
        // discarded.
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        boolean isMainDispatched = mMainDispatcher != null && mMainDispatcher.dispatch(intent);
        if (isMainDispatched) {
            return true;
        }
        return mFaultTolerantIntentInterceptor.dispatch(intent);
    }

    abstract class DelayTask implements Runnable {
        /**
         * Marked volatile so that a cancel from another thread is seen by run on the main thread.
         */
        private volatile boolean canceled = false;

        @Override
        public void run() {
            if (!canceled) {
                runTask();
            }
        }

        public void cancel() {
            canceled = true;
        }

        public abstract void runTask();
    }

}
