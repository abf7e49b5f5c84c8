package com.autonavi.core.network.inter.response;

/** An answer that the receiver reads as raw bytes. */
public class ByteResponse extends HttpResponse {

    public byte[] getResult() {
        // Null when the answer carried no body.
        return getResponseBody();
    }
}
