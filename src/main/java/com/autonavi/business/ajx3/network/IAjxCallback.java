package com.autonavi.business.ajx3.network;

import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.StringResponse;

/**
 * Receives the text answer of a request that script code sent through NetRequest.
 */
public interface IAjxCallback extends ResponseCallback<StringResponse> {
}
