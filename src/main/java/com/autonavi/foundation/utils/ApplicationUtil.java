package com.autonavi.foundation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3MultiCPSPUtil;
import com.autonavi.utils.encrypt.MD5Util;

/**
 * App-wide state: the server host, the tenant (eid) the driver works for and that tenant's
 * signing values, the app's signature, and a few run-time switches.
 */
public class ApplicationUtil {
    /** System property naming the trace/ops server, e.g. "http://127.0.0.1:8090". */
    public static final String TRACE_HOST_PROPERTY = "app.trace.host";
    /** Used when the property is not set: a server on this machine. */
    public static final String DEFAULT_TRACE_HOST = "http://127.0.0.1:8090";

    private static final String KEY_YY_EID = "yy_eid";

    public static boolean AccessibilityEnable = false;
    public static boolean sctxLongLinkEnable = false;
    public static boolean hotFixEnable = true;
    public static boolean isInNaviBeforeBackground = false;
    public static boolean resumeNaviActivity = false;

    /** The trace/ops server, without a trailing "/". */
    public static String getTracelHost() {
        String host = System.getProperty(TRACE_HOST_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            host = DEFAULT_TRACE_HOST;
        }
        // Only one trailing "/" is removed, so a value ending in "//" keeps one slash.
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    private static MapSharePreference appPrefs() {
        return new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
    }

    /** The tenant config that the upgrade step stores from the tenant's constants file. */
    private static MapSharePreference cpPrefs() {
        return new MapSharePreference(MapSharePreference.SharePreferenceName.save_mult_cp);
    }

    /** The tenant the driver logged in to; "" before any login. */
    public static String getYyEid() {
        return appPrefs().getStringValue(KEY_YY_EID, "");
    }

    public static void saveYyEid(String eid) {
        // Null is stored as "", so null and "" both mean no tenant.
        appPrefs().putStringValue(KEY_YY_EID, eid == null ? "" : eid);
    }

    /** The logged-in tenant, or the tenant of the installed tenant config when none is set. */
    public static String getYyeidUserDefult() {
        String eid = getYyEid();
        // The config's "eid" is used only while no login tenant is stored. The result is "" when
        // neither exists.
        return TextUtils.isEmpty(eid) ? cpPrefs().getStringValue("eid", "") : eid;
    }

    /** The tenant's name prefix for order ids. */
    public static String geteName() {
        return cpPrefs().getStringValue("ename", "");
    }

    public static String getSignSalt() {
        // "" until a tenant config is installed. Sign still hashes with it then.
        return cpPrefs().getStringValue("netSignSalt", "");
    }

    public static String getRsaPublicKey() {
        return cpPrefs().getStringValue("netRSAPublicKey", "");
    }

    /** Resets the loaded tenant bundles' state (login state, bundle info, install state). */
    public static void clearCpData() {
        Ajx3MultiCPSPUtil.clearCpData();
    }

    /** Forgets the tenant choice and its config, on logout; the bundle state stays. */
    public static void clearMultCpData() {
        // The login tenant and the config are both cleared, so afterwards getYyeidUserDefult gives
        // "".
        saveYyEid("");
        MapSharePreference cp = cpPrefs();
        cp.clear();
        cp.commit();
    }

    /** Upper-case MD5 hex of the app's signing certificate; "" when it can't be read. */
    public static String getCurAppSignInfo(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signing certificate is used, so an app with several certificates
            // still gives one value.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return MD5Util.getByteArrayMD5(signatures[0].toByteArray(), 0).toUpperCase();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the build properties are those of an emulator or a host-side runtime. */
    public static boolean isEmulator(Context context) {
        // String.valueOf turns a null build field into "null". The values are lower-cased, so
        // these checks ignore case. HARDWARE is compared as is.
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        String product = String.valueOf(Build.PRODUCT).toLowerCase();
        // "robolectric" covers test runs on the host. "goldfish" and "ranchu" are emulator
        // hardware names.
        return fingerprint.startsWith("generic") || fingerprint.contains("unknown")
                || fingerprint.contains("robolectric") || model.contains("emulator")
                || model.contains("sdk") || product.contains("sdk") || product.contains("emulator")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * Opens an app-scheme link inside this app, from the given context or else from the top
     * activity (or the application).
     */
    public static void onCustomActon(String link, Context context) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (context == null) {
            Activity top = AMapAppGlobal.getTopActivity();
            context = top != null ? top : AMapAppGlobal.getApplication();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Only this app can handle the link. If no activity here matches, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(context.getPackageName());
        // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
