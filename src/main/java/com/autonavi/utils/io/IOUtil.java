/*
 * Closes a stream, ignoring null and swallowing any IOException, so it can run in finally blocks
 * without hiding the error that got there first.
 */
package com.autonavi.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams without caring about failures.
 */
public class IOUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
