package com.autonavi.business.ajx3.modules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

/**
 * A screen a module starts for a result on behalf of a script: keeps the script's callback under
 * the module's request code until the result comes back.
 */
final class ScriptActivityResult {
    private final int mRequestCode;
    /**
     * Holds one callback at a time; a second start before the result arrives replaces the first.
     */
    private JsFunctionCallback mPending;

    ScriptActivityResult(int requestCode) {
        mRequestCode = requestCode;
    }

    /** Starts the intent; the callback gets (-2, "") at once when no screen handles it. */
    void start(Activity activity, Intent intent, JsFunctionCallback callback) {
        // Stored before starting, so the catch below can clear it again.
        mPending = callback;
        try {
            activity.startActivityForResult(intent, mRequestCode);
        } catch (ActivityNotFoundException e) {
            mPending = null;
            if (callback != null) {
                // -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so scripts can tell
                // "nothing handles it" from a real result.
                callback.callback(-2, "");
            }
        }
    }

    /** Gives a result of the module's request to the waiting callback as (resultCode, data uri or ""). */
    void onActivityResult(int requestCode, int resultCode, Intent intent) {
        JsFunctionCallback callback = mPending;
        // Results with other request codes, or with no waiting callback, are ignored.
        if (requestCode != mRequestCode || callback == null) {
            return;
        }
        // Cleared before the call, so a repeated result is not delivered twice, and a start made
        // from inside the callback keeps its new callback.
        mPending = null;
        Uri data = intent == null ? null : intent.getData();
        callback.callback(resultCode, data == null ? "" : data.toString());
    }
}
