package com.autonavi.core.network.inter.request;

/** A GET request; its params go in the URL query. */
public class GetRequest extends HttpRequest {

    @Override
    public int getMethod() {
        // No body is sent (the base getBody gives null), so params travel only through getFullUrl.
        return METHOD_GET;
    }
}
