package com.amap.api.col.driver;

import android.util.Base64;

/** Makes a request body printable (Base64) for request snapshots. */
public final class BodyEncoder {
    public static String encode(byte[] body) {
        // NO_WRAP keeps the text on one line. A null body gives "".
        return body == null ? "" : Base64.encodeToString(body, Base64.NO_WRAP);
    }
}
