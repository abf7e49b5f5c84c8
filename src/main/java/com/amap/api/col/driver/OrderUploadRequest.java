/*
 * Uploads one order. The API key and the order's sourceType go into the URL query. The order's
 * string form, with cpProduct inserted when product mode and productId allow, is compressed and
 * sent as an octet-stream body. The body is built once and cached, so every later getEntityBytes
 * call returns the same bytes. The reply's errcode, errmsg and errdetail are copied into an
 * OrderUploadResult.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传订单
 */
public final class OrderUploadRequest extends BaseNetRequest {

    /**
     * Filled on the first successful build and then returned unchanged. A null result is not
     * stored, so a failed build is tried again on the next call.
     */
    private byte[] cachedBody = null;

    public OrderUploadRequest(Context context, OrderParcel orderParcel) {
        super(context, orderParcel);

        // Because useGet is set, cpProduct is added to the body instead of the parameters.
        this.useGet = true;
        // Turns on cpProduct handling in the body and the extra logging.
        this.productMode = true;
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> head = super.getRequestHead();
        // Replaces the JSON content type from the base headers, since the body is compressed
        // bytes.
        head.put("Content-Type", "application/octet-stream");
        return head;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>(8);
        String key = ApiKeyProvider.getKey(context);
        params.put("key", key);
        params.put("cipher", ((OrderParcel)data).getOrder().sourceType);

        return params;
    }


    @Override
    protected Object parseResult(String data) throws Throwable {
        JSONObject out = new JSONObject(data);

        // Without an errcode field the result keeps code -1 and empty texts; for example, a reply
        // of {} yields errorCode -1.
        int errorCode = -1;
        String errorMsg = "";
        String errorDetail = "";

        if (out.has("errcode")) {
            errorCode = out.optInt("errcode");
            errorMsg = out.optString("errmsg");
            errorDetail = out.optString("errdetail");
        }

        OrderUploadResult result = new OrderUploadResult();
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        result.errorDetail = errorDetail;
        return result;
    }

    @Override
    public byte[] getEntityBytes() {
        // Holding the instance lock makes concurrent first calls build and compress the body only
        // once.
        synchronized (this) {
            if (cachedBody != null) {
                return cachedBody;
            }

            String bodyParams = null;
            if (((OrderParcel)data).getOrder() != null) {
                bodyParams = ((OrderParcel)data).getOrder().toString();
            }
            // With no order or an empty order string there is no body.
            if (TextUtils.isEmpty(bodyParams)) {
                return null;
            }


            try {
                // The order string is parsed as JSON only when cpProduct is needed. If it is not
                // valid JSON, the exception is logged and the original string is sent unchanged.
                if (productMode && !CommonUtils.isEmpty(productId)) {
                    // 添加cpProduct参数
                    JSONObject body = new JSONObject(bodyParams);
                    body.put("cpProduct", productId);
                    bodyParams = body.toString();
                    TxLogger.debug("uploadOrder"+"使用传入的productId:" + productId, true);

                }
            } catch (Throwable e) {
                TxLogger.exception(true, "", "SCTXOrderInfoUploadHandler", "getEntityBytes1", "", e);
            }

            try {
                if (TxLogger.printStackTraces) {
                    TxLogger.debug(this.getPath() + " bodyParams: " + bodyParams, productMode);
                }

                // Once stored here, later changes to the order or to productId no longer affect
                // the body.
                cachedBody = CommonUtils.compress(bodyParams.getBytes("utf-8"));

                return cachedBody;
            } catch (Throwable e) {
                TxLogger.exception(true, "", "SCTXOrderInfoUploadHandler", "getEntityBytes", "", e);
                return null;
            }
        }
    }

    @Override
    protected String getPath() {
        return "v1/traffic/track/uploadOrder";
    }
}
