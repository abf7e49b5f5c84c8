package com.autonavi.core.network.inter.request;

/** A POST request with the body that is set; its params go in the URL query. */
public class PostRequest extends HttpRequest {

    private byte[] mBody;

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    public void setBody(byte[] body) {
        // The array is kept as given, not copied.
        mBody = body;
    }

    @Override
    public byte[] getBody() {
        // Null when no body was set, and then no body is sent.
        return mBody;
    }
}
