package com.autonavi.business.ajx3.network;

import com.autonavi.core.network.inter.request.PostRequest;

import java.util.Map;

/**
 * POST of raw bytes (a recording, a file); the business and common params go in the URL query.
 */
public class AjxBinaryUploadRequest extends PostRequest {

    public AjxBinaryUploadRequest(String url, Map<String, String> businessParams, Map<String, String> queryParams) {
        setUrl(url);
        // Business params are added before the common params; both end up in the URL query.
        addParams(businessParams);
        addParams(queryParams);
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }
}
