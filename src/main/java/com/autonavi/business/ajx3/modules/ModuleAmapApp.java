package com.autonavi.business.ajx3.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;

/**
 * Lets scripts open a system or other app's screen and get its result back. The result arrives
 * in the map activity with {@link #REQUEST_CODE}, which hands it to {@link #onActivityResult}.
 */
@AjxModule("amapApp")
public class ModuleAmapApp extends AbstractModule {
    /**
     * Results are routed by this code, so it must differ from every other module's code
     * (ModuleSchemeTest uses 1010).
     */
    public static final int REQUEST_CODE = 1008;
    /**
     * Static, so there is one waiting callback per process; a new start replaces a callback still
     * waiting.
     */
    private static final ScriptActivityResult sResult = new ScriptActivityResult(REQUEST_CODE);

    public ModuleAmapApp(IAjxContext context) {
        super(context);
    }

    /**
     * Starts the screen for the action and optional data uri. The callback gets
     * (resultCode, result data uri or ""); (-2, "") when no screen handles the intent.
     */
    @AjxMethod("startActivityForResult")
    public void startActivityForResult(String action, String uri, JsFunctionCallback callback) {
        Activity activity = AMapAppGlobal.getTopActivity();
        // With no top activity or an empty action, the callback is never called.
        if (activity == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }
        sResult.start(activity, intent, callback);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        // Results with other request codes are ignored. The context is unused.
        sResult.onActivityResult(requestCode, resultCode, intent);
    }
}
