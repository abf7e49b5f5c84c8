/*
 * Finds the API key the SDK sends and a signing fingerprint joined to the package name, and keeps
 * both in static fields once they are found. getKey checks SdkSettings.customKey first on every
 * call and otherwise reads the manifest meta-data. getSha1AndPackage hashes the first signing
 * certificate with SHA-1 and caches the result after the first call that has a context.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;

/** The app's API key (manifest meta-data, or SdkSettings.customKey) and its signing identity. */
public final class ApiKeyProvider {
    /**
     * Stays null while the lookup fails or the meta-data lacks the key, so a later getKey call
     * tries again.
     */
    private static String key;
    private static String sha1AndPackage;

    public static String getKey(Context context) {
        // Runs before the custom-key check, so ErrorReporter3 is given the context even when the
        // method returns early.
        ErrorReporter3.remember(context);
        // Checked on every call, so a custom key wins over a manifest key that is already cached,
        // without clearing it.
        if (!TextUtils.isEmpty(SdkSettings.customKey)) {
            return SdkSettings.customKey;
        }
        if (key == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    key = info.metaData.getString("com.amap.api.v2.apikey");
                }
            } catch (Throwable e) {
                // Any failure is reported and the method falls through to return "" instead of
                // throwing.
                ErrorReporter.reportException(e, "ApiKeyProvider", "getKey");
            }
        }
        return key == null ? "" : key;
    }

    /** "AA:BB:...;package.name", from the first signature of the package. */
    public static String getSha1AndPackage(Context context) {
        // Cached after the first attempt even if reading the signatures failed; the value is then
        // just ";" plus the package name and is never rebuilt.
        if (sha1AndPackage == null && context != null) {
            StringBuilder sb = new StringBuilder();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info.signatures != null && info.signatures.length > 0) {
                    byte[] sha1 = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
                    for (int i = 0; i < sha1.length; i++) {
                        if (i > 0) {
                            sb.append(':');
                        }
                        // The mask maps the signed byte to 0..255, so -1 prints as "FF"; a 20-byte
                        // digest gives 20 pairs joined by 19 colons.
                        sb.append(String.format("%02X", sha1[i] & 0xff));
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.reportException(e, "ApiKeyProvider", "getSha1AndPackage");
            }
            sb.append(';').append(context.getPackageName());
            sha1AndPackage = sb.toString();
        }
        return sha1AndPackage == null ? "" : sha1AndPackage;
    }
}
