/*
 * Dispatches server error codes, given as strings, to handlers registered per integer code through
 * a lazily created singleton. registerHandler and unregisterHandler change a map, created on first
 * registration, under the instance lock. process parses the trimmed code, looks up the handler
 * under that lock and runs it after releasing the lock. Codes that are empty, unparsable or
 * unregistered are only logged or ignored.
 */
package com.autonavi.foundation.network.biz.aoserror;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.LogHelper;

public class AosErrorProcessor {
    private static final String TAG = "network.AosErrorProcessor";
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile AosErrorProcessor sInstance;
    private Map<Integer, IAosErrorHandler> mHandlerMap;

    public interface IAosErrorHandler {
        void handle();
    }

    public static AosErrorProcessor getInstance() {
        if (sInstance == null) {
            synchronized (AosErrorProcessor.class) {
                if (sInstance == null) {
                    sInstance = new AosErrorProcessor();
                }
            }
        }
        return sInstance;
    }

    public void process(String aosCode) {
        Integer errorCode = null;
        if (!TextUtils.isEmpty(aosCode)) {
            try {
                // The code is trimmed first, so " 401 " maps to 401; non-numeric text is only
                // logged.
                errorCode = Integer.valueOf(Integer.parseInt(aosCode.trim()));
            } catch (Exception e) {
                LogHelper.log(TAG, "parse error code fail, code:" + aosCode);
            }
            if (errorCode != null) {
                LogHelper.log(TAG, "process error, code:" + errorCode);
                IAosErrorHandler handler = null;
                if (this.mHandlerMap != null) {
                    // Locks the instance, as register and unregister do, so the
                    // read is serialised with writes.
                    synchronized (this) {
                        handler = this.mHandlerMap.get(errorCode);
                    }
                    if (handler != null) {
                        // Runs outside the lock, so a handler can register or unregister handlers
                        // without blocking.
                        handler.handle();
                    }
                }
            }
        }
    }

    public synchronized void registerHandler(int errorCode, IAosErrorHandler errorHandler) {
        LogHelper.log(TAG, "register handler, code:" + errorCode);
        if (this.mHandlerMap == null) {
            this.mHandlerMap = new HashMap<>();
        }
        // A second registration for the same code replaces the first handler.
        this.mHandlerMap.put(Integer.valueOf(errorCode), errorHandler);
    }

    public synchronized void unregisterHandler(int errorCode) {
        LogHelper.log(TAG, "unregister handler, code:" + errorCode);
        if (this.mHandlerMap != null) {
            this.mHandlerMap.remove(Integer.valueOf(errorCode));
        }
    }
}
