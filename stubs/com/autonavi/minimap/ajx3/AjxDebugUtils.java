/* Stand-in for the AJX3 JavaScript engine's debug-service link of the host activity. The stand-in
   engine has no debug service, so nothing is bound; unbinding lets go of the activity. */
package com.autonavi.minimap.ajx3;

import android.app.Activity;

public class AjxDebugUtils {
    private Activity mActivity;

    public AjxDebugUtils(Activity activity) {
        mActivity = activity;
    }

    public void unBindAjx3DebugService() {
        mActivity = null;
    }
}
