package com.autonavi.core.network.inter.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for {@code HttpService}: URL, query params, headers, timeout and retries. The params
 * are sent in the URL query; subclasses that send a body override {@link #getBody()}.
 */
public abstract class HttpRequest {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /** What happened to the request, filled in while it runs. */
    public static class RequestStatistics {
        /** HTTP status of the answer, 0 while none came. */
        public int statusCode;
        public long startTime;
        public long endTime;
    }

    /**
     * One per request object, filled in while it runs.
     */
    public final RequestStatistics requestStatistics = new RequestStatistics();

    private String mUrl;
    /**
     * Insertion order is kept, so headers and params go out in the order added. Adding a name
     * again replaces its value but keeps its first position.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mParams = new LinkedHashMap<>();
    /**
     * 15 seconds, used both for connecting and for reading.
     */
    private int mTimeout = 15000;
    /**
     * 0 means a single attempt with no retry.
     */
    private int mRetryTimes = 0;

    public abstract int getMethod();

    /** Body bytes to send, null for none. */
    public byte[] getBody() {
        return null;
    }

    /** Content type of the body when no Content-Type header is set. */
    public String getContentType() {
        return null;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addHeader(String name, String value) {
        // A null name or value is dropped without notice.
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
    }

    /**
     * This is the live map, so changes made through it reach the request.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addParam(String name, String value) {
        if (name != null && value != null) {
            mParams.put(name, value);
        }
    }

    public void addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /** Timeout of connecting and of reading, in milliseconds. */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /** How many more attempts are made after a failed connection. */
    public void setRetryTimes(int retryTimes) {
        mRetryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    /** The URL with the params appended to its query. */
    public String getFullUrl() {
        // A null URL, or one with no params, is returned unchanged.
        if (mUrl == null || mParams.isEmpty()) {
            return mUrl;
        }
        StringBuilder sb = new StringBuilder(mUrl);
        char last = mUrl.charAt(mUrl.length() - 1);
        if (mUrl.indexOf('?') < 0) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        sb.append(encodeParams(mParams));
        return sb.toString();
    }

    /** Params as "a=1&b=2", URL-encoded in UTF-8. */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding: "a b&c" becomes "a+b%26c", so '&' and '=' inside a value cannot
                // split it.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
