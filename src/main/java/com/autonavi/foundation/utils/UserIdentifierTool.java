/*
 * Resolves a device identifier by preferring the value read live from the telephony service and
 * falling back to a cached copy, then writes any newly read value back so the cache follows the
 * device. The cache lives in two stores under the same key: system settings are read first and
 * shared preferences second, and values are stored encoded and decoded on read. When a live
 * identifier differs from a cached one, the earlier value is saved under a second key before the
 * current key is overwritten. A nested helper reads other hardware and platform identifiers, each
 * giving null or an empty string when unavailable.
 */
package com.autonavi.foundation.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.autonavi.business.map.sp.IMapSharedPreferences;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.server.aos.serverkey;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 获取用户Imei的工具类
 */
public final class UserIdentifierTool {
    /**
     * Key for the current identifier in both stores; KEY_IMEI_OLD holds the value it replaced.
     */
    public static final String KEY_IMEI = "jyj_device_id";
    public static final String KEY_IMEI_OLD = "jyj_device_id_old";

    /**
     * 从缓存中获取IMEI
     *
     * @param context context
     * @param isOld   判断是否是老的imei
     * @return imei
     */
    public static String getImeiByCache(Context context, boolean isOld) {
        String imei = getStoreValueByKey(context, isOld ? KEY_IMEI_OLD : KEY_IMEI);
        // An empty result and the all-zero value (the same as DeviceInfo.ID_INVALID_VALUE) both
        // map to "", so callers only need to test for emptiness.
        if (!TextUtils.isEmpty(imei) && !TextUtils.equals("000000000000000", imei)) {
            return imei;
        } else {
            return "";
        }
    }

    /**
     * 通过缓存获取imei
     *
     * @param context
     * @return
     */
    public static String getImeiByCache(Context context) {
        return getImeiByCache(context, false);
    }

    /**
     * 优先使用系统api获取的设备号, 如果获取不到, 则使用缓存中的设备号
     * 会更新缓存
     *
     * @param context
     * @return
     */
    public static String getImei(@NonNull Context context) {
        // The cache is read before anything in this call writes to it, so oldImei is the value
        // stored by an earlier call.
        String oldImei = getImeiByCache(context);
        String newImei = DeviceInfo.getDeviceId(context);
        String useImei = null;
        // If the live read fails (no permission, no telephony service, an exception) or gives all
        // zeros, the cached value is returned unchanged, possibly "", and nothing is written.
        if (TextUtils.isEmpty(newImei) || TextUtils.equals("000000000000000", newImei)) {
            useImei = oldImei;
        } else {
            useImei = newImei;
            // Example: cache holds A and the device reports B, so A is saved under the old key,
            // then B under the current key, and B is returned; if the cache is empty or equals B
            // ignoring case, only the current key is rewritten.
            if (!TextUtils.isEmpty(oldImei) && !TextUtils.equals("000000000000000", oldImei)) {
                if (!oldImei.equalsIgnoreCase(newImei)) {
                    upDateIMEI(context, oldImei, true);
                }
            }
            // Written even when unchanged, which also copies the value into system settings if
            // that store lacked it.
            upDateIMEI(context, newImei);
        }
        return useImei;
    }

    /**
     * 通过key获取值, 先读System Settings, 再读SharedPreferences
     *
     * @param key 键
     * @return 返回解析出的string
     */
    private static String getStoreValueByKey(@NonNull Context context, @NonNull String key) {
        // ret starts as "", so a miss in both stores returns an empty string.
        String ret = "";
        try {
            // Any exception from reading or decoding system settings is swallowed and the lookup
            // falls through to shared preferences.
            String imei = Settings.System.getString(context.getContentResolver(), key);
            if (!TextUtils.isEmpty(imei)) {
                ret = serverkey.amapDecode(imei);
                if (!TextUtils.isEmpty(ret)) {
                    return ret;
                }
            }
        } catch (Exception ignore) {
        }

        // A missing preference service or store is treated the same as an empty stored value.
        IMapSharedPreferences preferences = AMapServiceManager.getService(IMapSharedPreferences.class);
        SharedPreferences sp = preferences != null ? preferences.getSharedPreferences("SharedPreferences") : null;
        String targetValue = sp != null ? sp.getString(key, "") : "";
        if (TextUtils.isEmpty(targetValue)) {
            return ret;
        } else {
            ret = serverkey.amapDecode(targetValue);
            if (!TextUtils.isEmpty(ret)) {
                // A value found only in preferences is copied, still encoded, into system settings
                // so the next read finds it there first; the copy is made only when it decodes to
                // a non-empty string.
                putSettingSystem(context, key, targetValue);
            }
        }
        return ret;
    }

    /**
     * 把键值对存入System Settings中
     */
    private static void putSettingSystem(@NonNull Context context, String key, String targetValue) {
        try {
            // From API 23 writing system settings needs the write-settings grant checked by
            // canWrite, and without it the write is skipped silently; older versions write
            // directly, and any exception is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(context)) {
                    Settings.System.putString(context.getContentResolver(), key, targetValue);
                }
            } else {
                Settings.System.putString(context.getContentResolver(), key, targetValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新设备唯一识别号
     *
     * @param context context
     * @param imei    传入的imei
     */
    public static void upDateIMEI(Context context, String imei, boolean isOld) {
        // An empty identifier is ignored, so it never overwrites a stored one; the value is
        // encoded once and that same string goes to both stores, and nothing is written if
        // encoding gives empty.
        if (!TextUtils.isEmpty(imei)) {
            String imei_encode = serverkey.amapEncode(imei);
            if (!TextUtils.isEmpty(imei_encode)) {
                putSettingSystem(context, isOld ? KEY_IMEI_OLD : KEY_IMEI, imei_encode);
                IMapSharedPreferences preferences = AMapServiceManager.getService(IMapSharedPreferences.class);
                if (preferences != null) {
                    SharedPreferences shs = preferences.getSharedPreferences("SharedPreferences");
                    // apply() updates the in-memory preferences at once and persists to disk in
                    // the background.
                    shs.edit().putString(isOld ? KEY_IMEI_OLD : KEY_IMEI, imei_encode).apply();
                }
            }
        }
    }

    /**
     * 更新设备唯一识别号
     *
     * @param context context
     * @param imei    传入的imei
     */
    public static void upDateIMEI(Context context, String imei) {
        upDateIMEI(context, imei, false);
    }

    public static class DeviceInfo {
        /**
         * The same all-zero value that getImeiByCache and getImei treat as no identifier.
         */
        public static final String ID_INVALID_VALUE = "000000000000000";

        /**
         * 设备唯一标识 (IMEI)
         * 需要readPhoneState权限
         *
         * @param context context
         * @return deviceId
         */
        public static String getDeviceId(@NonNull Context context) {
            try {
                // Returns null without READ_PHONE_STATE, without a telephony service, or when the
                // call throws, so callers must handle null.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (mTm != null) {
                        return mTm.getDeviceId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * IMSI
         * 需要readPhoneState权限
         *
         * @param context context
         * @return subscriberId
         */
        public static String getSubscriberId(@NonNull Context context) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (mTm != null) {
                        return mTm.getSubscriberId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * androidId
         *
         * @param context context
         * @return android_id
         */
        public static String getAndroidId(@NonNull Context context) {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one fixed value is treated as no usable ID and replaced with "".
            if (TextUtils.equals(androidID, "9774d56d682e549c")) {
                androidID = "";
            }
            return androidID;
        }

        /**
         * 获取推荐使用序列号
         *
         * @return serial number
         */
        public static String getSerialNumber() {
            // From API 26 Build.getSerial is called through reflection; if that throws, for
            // example without permission, the code falls back to Build.SERIAL, where "unknown"
            // becomes "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    return (String) Class.forName("android.os.Build").getMethod("getSerial").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return "unknown".equalsIgnoreCase(Build.SERIAL) ? "" : Build.SERIAL;
        }

        /**
         * 获取CPU序列号
         *
         * @return CPU序列号
         */
        public static String getCpuSerial() {
            String str = "", strCPU = "0000000000000000", cpuAddress = "";
            try {
                Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                // Reads at most 99 lines and stops at the first containing "Serial", taking the
                // trimmed text after the first colon; for example "Serial : 00ab" gives "00ab".
                for (int i = 1; i < 100; i++) {
                    str = input.readLine();
                    if (str != null) {
                        if (str.indexOf("Serial") >= 0) {
                            cpuAddress = str.substring(str.indexOf(":") + 1, str.length());
                            strCPU = cpuAddress.trim();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The sixteen-zero starting value, left when no Serial line is found or reading fails,
            // is returned as "", as is a serial that is itself all zeros.
            return TextUtils.equals(strCPU, "0000000000000000") ? "" : strCPU;
        }
    }
}
