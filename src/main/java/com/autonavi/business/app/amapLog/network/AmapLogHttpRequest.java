/*
 * Collects a URL, form params, URL common params and headers in insertion order, and
 * buildRequest() turns them into a PostRequest. Each adder drops a pair whose key or value is
 * null, and a repeated key replaces the earlier value. The getters return the live maps, so edits
 * made through them reach the next build.
 */
package com.autonavi.business.app.amapLog.network;

import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.request.PostRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Builds the log upload request: a form POST whose fields are the params, with the common
 * params in the URL query. With a "Content-Encoding: gzip" header the form body is gzipped.
 */
public class AmapLogHttpRequest {
    private String mUrl;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mCustomCommonParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addParam(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public void addCustomCommonParam(String key, String value) {
        if (key != null && value != null) {
            mCustomCommonParams.put(key, value);
        }
    }

    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            mHeaders.put(key, value);
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, String> getCustomCommonParams() {
        return mCustomCommonParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public HttpRequest buildRequest() throws IOException {
        PostRequest request = new PostRequest();
        request.setUrl(mUrl);
        request.addParams(mCustomCommonParams);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The form body is the params encoded by HttpRequest.encodeParams and then taken as UTF-8
        // bytes.
        byte[] body = HttpRequest.encodeParams(mParams).getBytes(StandardCharsets.UTF_8);
        // Map keys are case-sensitive, so only a header added under exactly "Content-Encoding"
        // counts; its value matches in any case, and a missing header gives false.
        if ("gzip".equalsIgnoreCase(mHeaders.get("Content-Encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(body);
            // Closing the gzip stream finishes compression and writes the trailer, so it must come
            // before toByteArray() or the body is incomplete.
            gzip.close();
            body = out.toByteArray();
        }
        request.setBody(body);
        return request;
    }
}
