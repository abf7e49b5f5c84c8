/*
 * Turns a finished byte request into one binary-center block and hands JS its numbers through the
 * owning NetRequest. onSuccess serializes the headers to JSON, writes them ahead of the body and
 * registers the block. onFailure passes a status with a zero length and a zero id. Both go through
 * deliver, which notifies JS, drops the request record and clears the callback, and both then
 * report timing and status to PropertyCollectUtil.
 */
package com.autonavi.business.ajx3.network;

import com.autonavi.business.audio.CAjxBLBinaryCenter;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.ByteResponse;
import com.autonavi.core.network.inter.response.ResponseCallbackOnUi;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Delivers the binary answer of a script request. The answer is stored in the binary center as
 * one block: the response headers as JSON text, then the body; JS gets the status, the length of
 * the header part and the block id (status, 0, 0 on failure).
 */
public class AjxBinaryCallback implements ResponseCallbackOnUi<ByteResponse> {
    private final long mStartTime;
    private final String mJsPath;
    /**
     * Weak, so a pending request does not keep the service alive; once the service is collected,
     * results are not delivered.
     */
    private final WeakReference<NetRequest> mService;
    private final String mReqId;
    private JsFunctionCallback mCallback;

    AjxBinaryCallback(long startTime, String jsPath, NetRequest service, String reqId) {
        mStartTime = startTime;
        mJsPath = jsPath;
        mService = new WeakReference<>(service);
        mReqId = reqId;
    }

    void setCallback(JsFunctionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(ByteResponse response) {
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, List<String>> header : response.getHeaders().entrySet()) {
            if (header.getKey() != null) {
                StringBuilder value = new StringBuilder();
                for (String v : header.getValue()) {
                    // Repeated values of one header are joined, so ["a","b"] becomes "a, b".
                    value.append(value.length() > 0 ? ", " : "").append(v);
                }
                try {
                    headers.put(header.getKey(), value.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        byte[] body = response.getResult();
        int bodyLength = body == null ? 0 : body.length;
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        // The length given to JS is this byte count, not a character count, so JS splits the block
        // at that offset: 40 header bytes and a 100-byte body give a 140-byte block and
        // headerLength 40.
        byte[] headerBytes = headers.toString().getBytes();
        block.write(headerBytes, 0, headerBytes.length);
        if (body != null) {
            block.write(body, 0, body.length);
        }
        int binaryId = CAjxBLBinaryCenter.addBinaryDataS(block.toByteArray());
        deliver(response.getStatusCode(), headerBytes.length, binaryId);
        PropertyCollectUtil.getInstance().netBuryingPoin(mJsPath, response.getRequest().getUrl(), response.getRequest().getMethod(),
                mStartTime, System.currentTimeMillis(), response.getStatusCode(), bodyLength);
    }

    @Override
    public void onFailure(HttpRequest request, ResponseException e) {
        // With an exception and error code 11 or 12 the status is -2; otherwise it is the HTTP
        // status recorded on the request.
        deliver(e.exception != null && (e.errorCode == 11 || e.errorCode == 12) ? -2 : request.requestStatistics.statusCode, 0, 0);
        // Here the error code fills the status slot of the report, with body length 0.
        PropertyCollectUtil.getInstance().netBuryingPoin(mJsPath, request.getUrl(), request.getMethod(), mStartTime,
                System.currentTimeMillis(), e.errorCode, 0);
    }

    private void deliver(int status, int headerLength, long binaryId) {
        NetRequest service = mService.get();
        if (service != null) {
            service.notifyJs(mCallback, status, headerLength, binaryId);
            service.mRequestRecords.remove(mReqId);
        }
        // Cleared even when the service is gone, so the JS function is released and any later
        // deliver passes null.
        mCallback = null;
    }
}
