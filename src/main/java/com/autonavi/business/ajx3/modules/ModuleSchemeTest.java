package com.autonavi.business.ajx3.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;

import java.util.List;

/**
 * Debug module for testing scheme links: tells whether a link can be opened and opens it, giving
 * the result of the opened screen back to the script.
 */
@AjxModule("schemeTest")
public class ModuleSchemeTest extends AbstractModule {
    /**
     * Must differ from the other modules' request codes (ModuleAmapApp uses 1008), because results
     * are routed by code.
     */
    public static final int REQUEST_CODE = 1010;
    private static final ScriptActivityResult sResult = new ScriptActivityResult(REQUEST_CODE);

    public ModuleSchemeTest(IAjxContext context) {
        super(context);
    }

    /**
     * Sync, so the script gets the boolean back directly.
     */
    @AjxMethod(value = "canOpen", invokeMode = "sync")
    public boolean canOpen(String url) {
        Context context = AMapAppGlobal.getApplication();
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }
        // Flags 0 do not limit the match to default-category activities, so any activity that
        // matches the VIEW intent counts.
        List<ResolveInfo> handlers = context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        // Returns false when the url is empty, there is no application, or nothing resolves.
        return handlers != null && !handlers.isEmpty();
    }

    /**
     * Opens the link. The callback gets (resultCode, result data uri or ""); (-2, "") when nothing
     * handles the link.
     */
    @AjxMethod("open")
    public void open(String url, JsFunctionCallback callback) {
        Activity activity = AMapAppGlobal.getTopActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            // With no top activity or an empty url, the callback is never called.
            return;
        }
        sResult.start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), callback);
    }

    /**
     * Every activity result of the map activity passes here; only this module's request is used.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        sResult.onActivityResult(requestCode, resultCode, intent);
    }
}
