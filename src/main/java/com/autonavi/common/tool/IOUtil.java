package com.autonavi.common.tool;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

    private IOUtil() {
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failed close is dropped; this runs in finally blocks, where throwing would
                // hide the first exception.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
