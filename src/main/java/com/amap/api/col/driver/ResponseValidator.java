package com.amap.api.col.driver;

import android.content.Context;

/** Checks a websocket reply the way ErrorChecker checks an HTTP reply. */
public final class ResponseValidator {
    public static void validate(Context context, String content, String path, boolean isDriver) throws AuthException {
        try {
            ErrorChecker.checkResponse(context, content, path, isDriver);
        } catch (AMapException2 e) {
            // Only the code and message carry over into the websocket-side exception.
            throw new AuthException(e.getErrorCode(), e.getErrorMessage());
        }
    }
}
