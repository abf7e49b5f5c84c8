/*
 * Builds the push connection URL from PushRequestParams. The query holds the order parameters, an
 * API key and, for user type 1, a product id. The base address is fixed outside the test
 * environment. The same parameters are split, sorted, URL-decoded and joined into a canonical
 * string, which is signed together with a fresh timestamp to give the scode value added at the
 * end.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * 推送连接地址构造
 */
public final class PushUrlBuilder {
    /**
     * 构造请求地址，失败时返回 null
     */
    public static String buildUrl(PushRequestParams tokenParams, Context context) {
        // Stays null if any step throws, for example a null tokenParams, so callers receive null
        // rather than an exception.
        String url = null;
        try {
            StringBuilder paramsBuilder = new StringBuilder();
            paramsBuilder.append("appName=").append(tokenParams.getAppName());
            paramsBuilder.append("&orderId=").append(tokenParams.getOrderId());
            paramsBuilder.append("&sdkType=").append(tokenParams.getSdkType());
            paramsBuilder.append("&userType=").append(tokenParams.getUserType());
            paramsBuilder.append("&userId=").append(tokenParams.getUserId());
            // A non-empty test key in BuildConfig overrides the key from ApiKeyProvider.
            if (TextUtils.isEmpty(BuildConfig.testKey)) {
                paramsBuilder.append("&key=").append(ApiKeyProvider.getKey(context));
            } else {
                paramsBuilder.append("&key=").append(BuildConfig.testKey);
                TxLogger
                        .debug("apush token 使用测试环境key");
            }

            // userType 为 1 时附带产品id
            if (tokenParams.getUserType() == 1 && !CommonUtils.isEmpty(BaseNetRequest.productId)) {
                paramsBuilder.append("&cpProduct=").append(BaseNetRequest.productId);
                TxLogger
                        .debug("apush token 使用传入的productId: " + BaseNetRequest.productId, true);
            }
            // The canonical string is taken before ts and scode are added, so the signature covers
            // only these parameters; the timestamp goes to buildScode separately.
            String paramsEncoded = encodeParams(paramsBuilder.toString());
            StringBuffer urlBuilder = new StringBuffer();
            if (!BuildConfig.isTestEnv) {
                urlBuilder.append("https://tsapi.amap.com/v1/push/kpalive");
            } else {
                urlBuilder.append(BuildConfig.testPushUrl);
            }
            // Adds "?" only when the base does not already end with one, so a test URL ending in
            // "?" does not get a second one.
            if (urlBuilder.charAt(urlBuilder.length() - 1) != '?') {
                urlBuilder.append("?");
            }
            urlBuilder.append(paramsBuilder.toString());
            // The same timestamp is both sent as ts and passed to buildScode, so the two must stay
            // in step.
            String timeStamp = SecurityUtil.generateTs();
            urlBuilder.append("&ts=").append(timeStamp);
            urlBuilder.append("&scode=" + SecurityUtil.buildScode(context, timeStamp, paramsEncoded));
            url = urlBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 按参数排序并逐个解码，结果用于计算 scode
     */
    private static String encodeParams(String uri) {
        // Sorting the whole "name=value" strings gives a stable order:
        // "orderId=9&appName=sctx&key=k" becomes "appName=sctx&key=k&orderId=9".
        String[] attached = uri.split("&");
        Arrays.sort(attached);
        StringBuffer encodedRequest = new StringBuffer();
        for (String param : attached) {
            // 解码每个参数
            encodedRequest.append(decodeParam(param));
            encodedRequest.append("&");
        }
        String result = encodedRequest.toString();
        // Removes the trailing "&". When the result is a single "&", which happens only for an
        // empty input, the input is returned unchanged.
        if (result.length() > 1) {
            result = (String) result.subSequence(0, result.length() - 1);
        } else {
            result = uri;
        }
        return result;
    }


    /**
     * URL 解码，失败时返回空串
     */
    private static String decodeParam(String s) {
        // Returns null for null input and an empty string when decoding fails; URLDecoder also
        // turns "+" into a space.
        String decodeString = null;
        if (s != null) {
            try {
                decodeString = URLDecoder.decode(s, "utf-8");
            } catch (UnsupportedEncodingException e) {
                decodeString = "";
            } catch (Exception e) {
                decodeString = "";
            }
        }
        return decodeString;
    }
}
