package com.autonavi.business.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds binary data (recordings, files) that scripts refer to by a number handle, so that large
 * bytes never pass through the script bridge. Handles start at 2000; 0 means no data.
 */
public class CAjxBLBinaryCenter {
    private static final int FIRST_HANDLE = 2000;
    private static final Map<Integer, byte[]> sData = new HashMap<>();
    private static int sNextHandle = FIRST_HANDLE;

    public static synchronized int addBinaryDataS(byte[] data) {
        // Null data gets handle 0 and is not stored.
        if (data == null) {
            return 0;
        }
        // Handles are never reused: 2000, 2001, and so on, even after a removal.
        int handle = sNextHandle++;
        sData.put(handle, data);
        return handle;
    }

    /**
     * Returns null for an unknown or removed handle.
     */
    public static synchronized byte[] getBinaryDataBytes(int handle) {
        return sData.get(handle);
    }

    /**
     * An unknown handle is ignored.
     */
    public static synchronized void removeBinaryDataS(int handle) {
        sData.remove(handle);
    }
}
