/* Stand-in for the AJX3 JavaScript engine's network inspector hook: told about each script request
   as it is sent, answered and finished. */
package com.autonavi.minimap.ajx3.inspect;

import org.json.JSONObject;

public interface OnRequestOpListener {
    void onRequestWillBeSend(String requestId, String url, String method, JSONObject headers, String body, String type);

    void onResponseReceived(String requestId, String url, int status, String statusText, JSONObject requestHeaders,
                            JSONObject responseHeaders, String type, String body);

    void onLoadingFinished(String requestId, String type);
}
