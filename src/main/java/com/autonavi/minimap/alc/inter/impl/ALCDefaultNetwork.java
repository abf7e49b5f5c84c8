/*
 * Posts log text synchronously through the app's HttpService and turns the outcome into the answer
 * ALCManager expects, where null makes it stop sending and keep the remaining files.
 */
package com.autonavi.minimap.alc.inter.impl;

import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.PostRequest;
import com.autonavi.core.network.inter.response.StringResponse;
import com.autonavi.minimap.alc.inter.IALCNetwork;

import java.nio.charset.Charset;

/** Posts the logs as text to the url; any answer with a 2xx status counts as sent. */
public class ALCDefaultNetwork implements IALCNetwork {

    @Override
    public String requestSynchronous(String data, String url) {
        // A null or empty url, or null data, fails without any request.
        if (url == null || url.length() == 0 || data == null) {
            return null;
        }
        PostRequest request = new PostRequest();
        request.setUrl(url);
        request.addHeader("Content-Type", "text/plain; charset=UTF-8");
        request.setBody(data.getBytes(Charset.forName("UTF-8")));
        StringResponse response = HttpService.getInstance().send(request, StringResponse.class);
        // Integer division keeps the hundreds digit: 204 / 100 is 2, so it counts as sent; 302 or
        // 500 give 3 or 5, and null.
        return response != null && response.getStatusCode() / 100 == 2 ? response.getResponseBodyString() : null;
    }
}
