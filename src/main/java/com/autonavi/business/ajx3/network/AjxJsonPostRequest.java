package com.autonavi.business.ajx3.network;

import com.autonavi.core.network.inter.request.PostRequest;

/**
 * POST of a JSON body (the script's body with its common params inside); the params go in the URL.
 */
public class AjxJsonPostRequest extends PostRequest {
    @Override
    public String getContentType() {
        // The charset is stated so the JSON body is read as UTF-8.
        return "application/json; charset=utf-8";
    }
}
