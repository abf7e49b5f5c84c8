package com.autonavi.core.network.inter.response;

import com.autonavi.core.network.inter.request.HttpRequest;

/**
 * Receives the answer of an asynchronous request. The type argument names the response class
 * the answer is delivered as. Called on a network thread; see {@link ResponseCallbackOnUi}.
 */
public interface ResponseCallback<T extends HttpResponse> {

    /** An answer with a 2xx status. */
    void onSuccess(T response);

    /** No answer, or an answer with another status (then errorCode is that status). */
    void onFailure(HttpRequest request, ResponseException e);
}
