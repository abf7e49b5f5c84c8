/*
 * Signs requests by hashing the joined values with the tenant salt that ApplicationUtil stores.
 */
package com.autonavi.foundation.network;

import com.autonavi.foundation.utils.ApplicationUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signature of the old-style requests: MD5 of "&lt;values&gt;@&lt;salt&gt;", upper-case hex. */
public final class Sign {

    private Sign() {
    }

    public static String getSign(String values) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((values + "@" + ApplicationUtil.getSignSalt()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte to two digits, so -16 gives "F0"; the 16
                // digest bytes make 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
