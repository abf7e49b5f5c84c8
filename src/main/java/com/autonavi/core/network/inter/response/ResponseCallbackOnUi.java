package com.autonavi.core.network.inter.response;

/** A {@link ResponseCallback} that is called on the main thread. */
public interface ResponseCallbackOnUi<T extends HttpResponse> extends ResponseCallback<T> {
}
