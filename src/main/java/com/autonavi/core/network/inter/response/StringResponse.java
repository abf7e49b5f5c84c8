package com.autonavi.core.network.inter.response;

/** An answer that the receiver reads as text. */
public class StringResponse extends HttpResponse {

    public String getResult() {
        // Null when the answer carried no body.
        return getResponseBodyString();
    }
}
