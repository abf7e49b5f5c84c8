package com.autonavi.business.pages.fragmentcontainer.page;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Reaches the page host activity from code that has no page at hand. Prefer a page's own
 * context; this is for the few places that have none.
 */
public final class DoNotUseTool {

    /**
     * Weak, so this static never keeps a finished activity alive; getActivity then returns null.
     */
    private static WeakReference<Activity> sActivity;

    private DoNotUseTool() {
    }

    public static void setActivity(Activity activity) {
        sActivity = activity != null ? new WeakReference<>(activity) : null;
    }

    public static Activity getActivity() {
        return sActivity != null ? sActivity.get() : null;
    }

    /** Opens the page the intent's app scheme names, through the host. */
    public static void startScheme(Intent intent) {
        Activity activity = getActivity();
        // A host opens the scheme inside its page stack. Any other activity gets a plain
        // startActivity, and with no activity nothing happens.
        if (activity instanceof IPageHost) {
            ((IPageHost) activity).solveSchema(intent);
        } else if (activity != null) {
            activity.startActivity(intent);
        }
    }
}
