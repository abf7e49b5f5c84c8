package com.autonavi.foundation.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.utils.UserIdentifierTool;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device and session values sent with the app's requests: device ids, app version, the
 * session and app-start ids (new after each clear), and the source application that opened the
 * app by a scheme.
 */
public final class NetworkParam {

    /** Level of the script API this build speaks; a bundle patch for another level forces an upgrade. */
    private static final String AJX_SDK_VERSION = "1";

    private static String sDiu;
    private static String sAdiu;
    private static String sMac;
    private static String sSession;
    private static String sAppStartId;
    private static String sSa;

    private NetworkParam() {
    }

    public static String getAjxSDKVersion() {
        return AJX_SDK_VERSION;
    }

    /** The device id (IMEI, or the one kept from before), "" when there is none. */
    public static synchronized String getDiu() {
        // An empty id is read again, not only a null one, so an id that could not be read yet is
        // tried on a later call.
        if (TextUtils.isEmpty(sDiu)) {
            Context context = AMapAppGlobal.getApplication();
            try {
                // A failure reading the id counts as no id: "" is returned and the next call tries
                // again.
                sDiu = context != null ? UserIdentifierTool.getImei(context) : null;
            } catch (RuntimeException e) {
                sDiu = null;
            }
        }
        return sDiu != null ? sDiu : "";
    }

    /** An id made for this installation on first use and kept. */
    public static synchronized String getAdiu() {
        // Read once per process. A stored value wins, so the id stays the same across restarts
        // until the app's data is cleared.
        if (sAdiu == null) {
            Context context = AMapAppGlobal.getApplication();
            // Not cached here, so a call made before the application exists does not fix "" as the
            // id.
            if (context == null) {
                return "";
            }
            SharedPreferences sp = context.getSharedPreferences("network_param", Context.MODE_PRIVATE);
            sAdiu = sp.getString("adiu", null);
            if (sAdiu == null) {
                // 32 hex characters: the random UUID without its dashes. apply() writes in the
                // background, and the copy in memory is used meanwhile.
                sAdiu = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("adiu", sAdiu).apply();
            }
        }
        return sAdiu;
    }

    /** The Android id, the id other device services know this device by. */
    public static String getTaobaoID() {
        Context context = AMapAppGlobal.getApplication();
        String id = context != null ? UserIdentifierTool.DeviceInfo.getAndroidId(context) : null;
        return id != null ? id : "";
    }

    /** Hardware address of the Wi-Fi interface as "aa:bb:...", "" when unknown. */
    public static synchronized String getMac() {
        if (sMac == null) {
            // Set before the search, so an absent interface or a failure is kept as "" and not
            // looked up again.
            sMac = "";
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] address = nif.getHardwareAddress();
                    // Only the first "wlan" interface that has a hardware address is used. For
                    // example, bytes 0x0a and 0xff give "0a:ff".
                    if (nif.getName().startsWith("wlan") && address != null) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : address) {
                            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                        }
                        sMac = sb.toString();
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return sMac;
    }

    /** The app's version name. */
    public static String getDiv() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The app's version code. */
    public static String getDibv() {
        PackageInfo info = packageInfo();
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static synchronized void setSa(String sa) {
        sSa = sa;
    }

    public static synchronized void clearSession() {
        sSession = null;
    }

    public static synchronized void clearAppstartid() {
        sAppStartId = null;
    }

    /**
     * The session params for a request to the url: session, appstartid and, when an outside app
     * opened this one, sa. A param the url's query already has is left out.
     */
    public static synchronized Map<String, String> getNetworkParamMapForParser(String url) {
        // Made on first use, so after clearSession() or clearAppstartid() the next request gets a
        // new value, which then stays until the next clear.
        if (sSession == null) {
            sSession = UUID.randomUUID().toString();
        }
        if (sAppStartId == null) {
            // The app-start id is the time of the first request after a clear, in milliseconds.
            sAppStartId = String.valueOf(System.currentTimeMillis());
        }
        Map<String, String> params = new HashMap<>();
        params.put("session", sSession);
        params.put("appstartid", sAppStartId);
        if (!TextUtils.isEmpty(sSa)) {
            params.put("sa", sSa);
        }
        // The url's own value wins. For ".../x?session=abc" the map has no "session" entry.
        if (url != null && url.contains("?")) {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                params.remove(name);
            }
        }
        // A new map on each call, so callers may change it.
        return params;
    }

    private static PackageInfo packageInfo() {
        Context context = AMapAppGlobal.getApplication();
        try {
            return context != null ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
