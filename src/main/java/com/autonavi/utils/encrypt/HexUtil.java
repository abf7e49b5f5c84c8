/*
 * Turns each byte into two lower-case hex digits, high half first.
 */
package com.autonavi.utils.encrypt;

/**
 * Bytes as lower-case hex text.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xF after the shift drops the sign bits, so byte -1 (0xFF) gives "ff"
            // and never a negative index.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0xF];
            out[i * 2 + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }
}
