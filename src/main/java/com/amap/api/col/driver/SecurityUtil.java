package com.amap.api.col.driver;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

/** Time stamps, request signatures (scode) and the X-INFO client header. */
public final class SecurityUtil {
    public static String generateTs() {
        // Milliseconds since the epoch, as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }

    /** MD5 over the app's SHA1;package, the time stamp and the signed parameters. */
    public static String buildScode(Context context, String ts, String signContent) {
        // Parts are joined with ':'. Changing the separator or the part order changes every
        // signature.
        return md5(ApiKeyProvider.getSha1AndPackage(context) + ":" + ts + ":" + signContent);
    }

    /** Base64 of the client description: key, package, SDK version and whether it is a passenger. */
    public static String buildXInfo(Context context, boolean passenger) {
        StringBuilder sb = new StringBuilder();
        sb.append("key=").append(ApiKeyProvider.getKey(context));
        // A null context gives an empty pkg value.
        sb.append("&pkg=").append(context != null ? context.getPackageName() : "");
        sb.append("&sdkversion=3.9.2.21&product=sctx");
        sb.append("&user=").append(passenger ? "passenger" : "driver");
        try {
            // NO_WRAP keeps the value on one line for a header. An encoding failure gives an empty
            // string.
            return Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
