/*
 * Encodes bytes to Base64 text and decodes it back with the Android codec.
 */
package com.autonavi.utils.encrypt;

import android.util.Base64;

/**
 * Base64 text on one line.
 */
public class Base64Util {
    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * DEFAULT decoding also reads text that contains line breaks.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
