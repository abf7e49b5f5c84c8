package com.amap.api.col.driver;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A request of the track service: its parameters are the request's own ones plus the app's key. */
abstract class KeyedNetRequest<T, V> extends BaseNetRequest<T, V> {

    KeyedNetRequest(Context context, T data) {
        super(context, data);
    }

    @Override
    public final Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        putParams(params);
        params.put("key", ApiKeyProvider.getKey(context));
        return params;
    }

    /** Adds the request's own parameters; none by default. */
    protected void putParams(Map<String, String> params) {
    }
}
