package com.autonavi.foundation.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Location switches and the vendor ROM checks that go with them.
 */
public class Utils {

    /** Whether the GPS provider is switched on. */
    public static boolean getGpsStatus(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Whether the system is a MIUI build (it sets its own version property). */
    public static boolean isMIUIROM() {
        try {
            // A hidden platform class read through reflection. Any failure counts as not MIUI.
            Class<?> props = Class.forName("android.os.SystemProperties");
            Object value = props.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            // A missing or empty property gives false.
            return !TextUtils.isEmpty((String) value);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the system's app-ops allow this app fine location. */
    public static boolean isOpenGPSOPS(Activity activity) {
        // Before Android 6 the app-ops aren't consulted and the answer is yes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // A missing app-ops service counts as allowed.
        if (ops == null) {
            return true;
        }
        // checkOpNoThrow returns a mode instead of throwing. IGNORED, ERRORED and DEFAULT all
        // count as not allowed.
        int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION,
                activity.getApplicationInfo().uid, activity.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system page of the given app, where its permissions can be changed. */
    public static void startUnInstallDetailPage(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        // Throws ActivityNotFoundException when no activity handles the settings intent.
        activity.startActivity(intent);
    }
}
