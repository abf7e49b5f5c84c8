package com.autonavi.server.aos;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.foundation.utils.ApplicationUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's secrets in one place: a reversible text cipher (AES-128/CBC, random IV in front,
 * Base64 out; keys are SHA-256 digests of a key phrase), the signing values of the log channel,
 * the distribution channel, and the app signature check.
 */
public class serverkey {
    /**
     * Each phrase yields its own key. Changing one makes stored text unreadable, and decrypt then
     * gives "".
     */
    private static final String PHRASE_V1 = "driver-app/local-store/v1";
    private static final String PHRASE_V2 = "driver-app/js-bridge/v2";
    /** Manifest meta-data that names the distribution channel. */
    public static final String META_CHANNEL = "CHANNEL";

    /**
     * Stays "" until init() has run.
     */
    private static String sAppSign = "";

    /** Reads the app's signature; answers -1 when the app carries none, else 0. */
    public static synchronized int init() {
        sAppSign = ApplicationUtil.getCurAppSignInfo(AMapAppGlobal.getApplication());
        return TextUtils.isEmpty(sAppSign) ? -1 : 0;
    }

    /** The app signature read by init(), upper-case hex. */
    public static String getAppSign() {
        return sAppSign;
    }

    public static String amapEncode(String text) {
        return encrypt(text, PHRASE_V1);
    }

    /** The plain text, or "" when the input is no text of amapEncode. */
    public static String amapDecode(String text) {
        return decrypt(text, PHRASE_V1);
    }

    public static String amapEncodeV2(String text) {
        return encrypt(text, PHRASE_V2);
    }

    public static String amapDecodeV2(String text) {
        return decrypt(text, PHRASE_V2);
    }

    /** Encrypts with a caller's key phrase; amapDecodeV2 with the same phrase reverses it. */
    public static String amapEncodeV2(String text, String key) {
        return encrypt(text, key);
    }

    public static String amapDecodeV2(String text, String key) {
        return decrypt(text, key);
    }

    /** The log channel signs with the tenant's salt. */
    public static String getAlcSignSalt() {
        return ApplicationUtil.getSignSalt();
    }

    /** The log channel encrypts signatures with the tenant's public key. */
    public static String getAlcRSAPublicKey() {
        return ApplicationUtil.getRsaPublicKey();
    }

    /** The channel named by the manifest's CHANNEL meta-data, "official" when there is none. */
    public static String getAosChannel() {
        try {
            ApplicationInfo info = AMapAppGlobal.getApplication().getPackageManager().getApplicationInfo(
                    AMapAppGlobal.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get(META_CHANNEL);
            if (channel != null) {
                return String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Used when the meta-data is absent or the package lookup fails.
        return "official";
    }

    /**
     * Looks for hooking frameworks loaded into the process and records each one in the crash
     * log; answers how many were found.
     */
    public static int removeHooks(int pid, String packageName) {
        int found = 0;
        BufferedReader reader = null;
        try {
            // Each line of the maps file is one mapped region. A library mapped in several regions
            // is counted once per region.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase();
                // Lower-cased first so the match ignores case.
                if (lower.contains("xposed") || lower.contains("frida") || lower.contains("substrate")) {
                    found++;
                    CrashLogRecorder.recordLog("hook in " + packageName + ": " + line.trim());
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return found;
    }

    private static SecretKeySpec keyOf(String phrase) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of the SHA-256 digest give an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static String encrypt(String text, String phrase) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV each call, so the same text encrypts differently every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(phrase), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is the 16-byte IV, then the ciphertext. For example, 5 bytes of text pad to
            // 16, making 32 bytes, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Null input gives null, but any failure gives "".
            return "";
        }
    }

    private static String decrypt(String text, String phrase) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // 16 bytes or fewer cannot hold the IV plus one cipher block.
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyOf(phrase), new IvParameterSpec(in, 0, 16));
            // A wrong phrase normally fails the padding check, which throws and yields "".
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
