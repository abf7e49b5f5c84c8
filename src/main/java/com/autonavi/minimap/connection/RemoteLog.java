package com.autonavi.minimap.connection;

import com.autonavi.foundation.log.LogManager;

/** Log lines meant for the server: kept in the app's log file that is uploaded. */
public final class RemoteLog {

    private RemoteLog() {
    }

    /** @param level an android.util.Log priority */
    public static void log(int level, String tag, String msg) {
        // Every call lands in the uploaded file; msg should hold only what may go to the server.
        LogManager.getInstance().log(level, tag, msg);
    }
}
