/*
 * Holds what the network layer read for one request, set in a single init call, and offers
 * case-insensitive header lookup and body decoding. getResponseBodyString picks the charset from
 * the Content-Type header via getHeader and falls back to UTF-8.
 */
package com.autonavi.core.network.inter.response;

import com.autonavi.core.network.inter.request.HttpRequest;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The answer to a request: status, headers and body bytes. */
public class HttpResponse {

    private HttpRequest mRequest;
    private int mStatusCode;
    /**
     * Starts as an empty map and init replaces null with one, so getHeader can iterate without a
     * null check.
     */
    private Map<String, List<String>> mHeaders = Collections.emptyMap();
    private byte[] mBody;

    /** Filled in by the network layer once the answer is read. */
    public void init(HttpRequest request, int statusCode, Map<String, List<String>> headers, byte[] body) {
        mRequest = request;
        mStatusCode = statusCode;
        mHeaders = headers != null ? headers : Collections.<String, List<String>>emptyMap();
        mBody = body;
    }

    public HttpRequest getRequest() {
        return mRequest;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
            // equalsIgnoreCase returns false for a null key, so a map entry with a null name is
            // skipped; entries with no values are skipped too, and the first value of the first
            // match wins.
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public byte[] getResponseBody() {
        return mBody;
    }

    /** The body decoded with the charset of its Content-Type, UTF-8 when none is named. */
    public String getResponseBodyString() {
        if (mBody == null) {
            return null;
        }
        Charset charset = Charset.forName("UTF-8");
        String type = getHeader("Content-Type");
        // The lowercase copy only locates "charset=", so "Charset=UTF-8" is also found.
        int at = type != null ? type.toLowerCase().indexOf("charset=") : -1;
        if (at >= 0) {
            try {
                // For "text/html; charset=\"ISO-8859-1\"; x=1" this takes "\"ISO-8859-1\"; x=1",
                // keeps the part before ";", trims it and strips the quotes, giving ISO-8859-1; an
                // unknown or illegal name throws and leaves UTF-8 in place.
                charset = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
            } catch (RuntimeException ignored) {
            }
        }
        return new String(mBody, charset);
    }
}
