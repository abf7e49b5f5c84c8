/* Stand-in for the face liveness SDK (com.sensetime.liveness): holds the app's scan callback and the flag
 * that tells a scan screen to close. */
package com.sensetime.liveness.motion.call;

import java.util.Map;

public class STCallbackImpl implements STCallback {
    private static final STCallbackImpl INSTANCE = new STCallbackImpl();

    private volatile STCallback callback;
    private volatile boolean shouldFinished;

    public static STCallbackImpl getInstance() {
        return INSTANCE;
    }

    public void setCallback(STCallback callback) {
        this.callback = callback;
    }

    public void setShouldFinished(boolean shouldFinished) {
        this.shouldFinished = shouldFinished;
    }

    public boolean isShouldFinished() {
        return shouldFinished;
    }

    /** Hands a scan result to the app's callback, if one is set. */
    @Override
    public void callback(Map<String, String> result) {
        STCallback target = callback;
        if (target != null) {
            target.callback(result);
        }
    }
}
