package com.autonavi.business.scheme;

import android.content.Intent;

/**
 * Takes the app-scheme intents it knows.
 */
public interface IIntentInterceptor {

    /** True when the intent was handled. */
    boolean dispatch(Intent intent);
}
