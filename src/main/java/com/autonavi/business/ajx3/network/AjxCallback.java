/*
 * Receives the outcome of one network request made for a JS caller and hands the result back
 * through the NetRequest that started it. On success, the body may first be decoded; then the
 * headers are flattened, the optional NetRequest.onRequestOpListener is told, a remote log line is
 * written, notifyJs is called and the record for reqID is removed. Failure follows the same order
 * but sends no body or headers. The NetRequest is held only weakly: if it is gone, nothing is
 * notified, but the JS callback is still cleared. Both public entry points also report timing and
 * size to PropertyCollectUtil, measured from the start time passed in.
 */
package com.autonavi.business.ajx3.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.business.wing.WingApplication;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.ResponseCallbackOnUi;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.core.network.inter.response.StringResponse;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.connection.RemoteLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class AjxCallback implements IAjxCallback, ResponseCallbackOnUi<StringResponse> {

    /**
     * Weak, so this callback does not keep the service alive; every use calls get() and checks for
     * null first.
     */
    private WeakReference<NetRequest> service;
    private final String reqID;
    /**
     * Set through setCallback after construction, and set to null once a success or failure has
     * been handled.
     */
    private JsFunctionCallback callback;
    private long startNetTime = 0;
    /**
     * mEncrypt, mEncryptStatue and mHasEncrypt together decide in onSuccess whether the body is
     * decoded. Decoding needs mEncryptStatue == 1, and also mEncrypt == 1 when mHasEncrypt is
     * true.
     */
    private int mEncrypt=0;
    private int mEncryptStatue=0;
    private boolean mHasEncrypt;
    private String mJspath;
    AjxCallback(int mEncryptStatue,boolean hasEncrypt, int encrypt,long startNetTime, String jspath, NetRequest ajaxService, @NonNull String reqID) {

        service = new WeakReference<>(ajaxService);
        this.reqID = reqID;
        this.mJspath = jspath;
        this.startNetTime = startNetTime;
        this.mEncrypt = encrypt;
        mHasEncrypt = hasEncrypt;
        this.mEncryptStatue = mEncryptStatue;

    }

    void setCallback(JsFunctionCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onSuccess(StringResponse response) {

        // A null response is ignored entirely: no notification, no metrics, and the callback is
        // not cleared.
        if (response != null) {

            // Example: mHasEncrypt=true, mEncrypt=0, mEncryptStatue=1 passes the raw body, while
            // mHasEncrypt=false with the same status decodes it.
            if(mHasEncrypt){

                if(mEncrypt==1){

                    if(mEncryptStatue==1){

                        onSuccess(response.getHeaders(), deCodeData(response.getResponseBodyString()), response.getStatusCode());

                    }else{

                        onSuccess(response.getHeaders(), response.getResponseBodyString(), response.getStatusCode());
                    }
                }else{

                    onSuccess(response.getHeaders(), response.getResponseBodyString(), response.getStatusCode());
                }
            }else{

                if(mEncryptStatue==1){

                    onSuccess(response.getHeaders(), deCodeData(response.getResponseBodyString()), response.getStatusCode());

                }else{

                    onSuccess(response.getHeaders(), response.getResponseBodyString(), response.getStatusCode());
                }
            }
            // The size is taken from the raw, undecoded body in the platform default charset, or 0
            // when the body is null.
            PropertyCollectUtil.getInstance().netBuryingPoin(mJspath, response.getRequest().getUrl(), response.getRequest().getMethod(), startNetTime, System.currentTimeMillis(),response.getStatusCode(),response.getResponseBodyString() != null?response.getResponseBodyString().getBytes().length:0);
        }
    }

    @Override
    public void onFailure(HttpRequest httpRequest, ResponseException e) {

        // The status passed on comes from the request statistics, while the metric below records
        // errorCode in the status position with a size of 0.
        onFailure(httpRequest.requestStatistics.statusCode, e.exception, e.errorCode);

        PropertyCollectUtil.getInstance().netBuryingPoin(mJspath, httpRequest.getUrl(), httpRequest.getMethod(), startNetTime, System.currentTimeMillis(),e.errorCode,0);
    }

    /**
     * Produces one debug line of the form url=..., statusCode=..., responseData=... under the
     * NET.RESPONSE tag.
     */
    private void remoteLogForResponse(String url, int statusCode, String responseData) {

        StringBuilder builder = new StringBuilder();
        builder.append("url=");
        builder.append(url);
        builder.append(", statusCode=");
        builder.append(statusCode);
        builder.append(", responseData=");
        builder.append(responseData);

        RemoteLog.log(Log.DEBUG, "NET.RESPONSE", builder.toString());
    }

    /**
     * Builds two views of the same headers. headerMap joins non-null values with ", " and goes to
     * JS; a key whose values are all null or empty maps to null. headersObj joins every value with
     * "," and is used only for the debug listener.
     */
    private void onSuccess(Map<String, List<String>> responseHeaders, String resData, int statusCode) {

        NetRequest ajaxService = service.get();
        if (ajaxService != null) {

            Iterator<Entry<String, List<String>>> iterator = responseHeaders.entrySet().iterator();
            Map<String, String> headerMap = new HashMap<>();

            while (iterator.hasNext()) {

                Entry<String, List<String>> entry = iterator.next();

                String key = entry.getKey();

                if (key != null) {

                    List<String> values = entry.getValue();
                    StringBuilder valueSb = null;
                    if (values != null && values.size() > 0) {

                        for (int i = 0; i < values.size(); i++) {

                            String value = values.get(i);
                            if (value != null) {

                                if (valueSb == null) {
                                    valueSb = new StringBuilder(value);
                                } else {
                                    valueSb.append(", ").append(value);
                                }
                            }
                        }
                    }

                    String headValue = valueSb != null ? valueSb.toString() : null;
                    headerMap.put(key, headValue);
                }
            }

            JSONObject headersObj = new JSONObject();

            RequestInfo requestInfo =ajaxService.mRequestRecords.get(reqID);
            for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
                String headName = header.getKey();
                if (headName != null) {
                    List<String> headValue = header.getValue();
                    StringBuffer sb = new StringBuffer();
                    // A null entry is appended as the text null here, unlike in the loop above.
                    for (String str : headValue) {
                        sb.append(str).append(",");
                    }
                    // Drops the trailing comma; for example values [a, b] give "a,b".
                    String headStr = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                    try {
                        headersObj.put(headName, headStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            /** 调试模式的上报动作，记录ResponseReceive */
            if (NetRequest.onRequestOpListener != null) {
                String url;
                JSONObject headers;
                // The record may be missing, so the debug report falls back to an empty URL and no
                // request headers.
                if (requestInfo == null){
                    url = "" ;
                    headers = null;
                }else {
                    url = requestInfo.ajxHttpRequester.getUrlFromAjx();
                    headers = requestInfo.getHeadersAsJSONObj();
                }
                // The debug report always uses 200 and "success" here, whatever statusCode is.
                NetRequest.onRequestOpListener.onResponseReceived(reqID, url, 200, "success", headers, headersObj, "XHR", resData);

            }

            String curUrl = requestInfo == null ? "" : requestInfo.ajxHttpRequester.getUrlFromAjx();
            remoteLogForResponse(curUrl, statusCode, resData);

            // The headers reach JS as the JSON text of headerMap, and the body is passed after any
            // decoding.
            ajaxService.notifyJs(callback, statusCode, 4, new JSONObject(headerMap).toString(), resData);

            /** 调试模式的上报动作 */
            if (NetRequest.onRequestOpListener != null) {
                NetRequest.onRequestOpListener.onLoadingFinished(reqID, "XHR");
            }

            // The record is removed last so the URL lookups above can still read it.
            ajaxService.mRequestRecords.remove(reqID);
        }
        callback = null;
    }

    private void onFailure(int statusCode, Exception e, int errorCode) {

        /**
         * 出现特定的请求异常（errorCode 为 11 或 12）时，
         * 使用 statusCode = -2 表示请求异常
         */
        NetRequest ajaxService = service.get();
        if (ajaxService != null) {

            // Only error codes 11 and 12, and only with an exception present, replace the status
            // with -2; every other failure keeps the status from the statistics.
            if (e != null && (errorCode == 12 || errorCode == 11)) {
                statusCode = -2;
            }

            RequestInfo requestInfo = ajaxService.mRequestRecords.get(reqID);
            String curUrl = requestInfo == null ? "" : requestInfo.ajxHttpRequester.getUrlFromAjx();

            /** 调试模式的上报动作 */
            if (NetRequest.onRequestOpListener != null ) {
                NetRequest.onRequestOpListener.onResponseReceived(reqID, curUrl, -1, "failure", null, null, "XHR", null );
            }


            String exceptionMsg = (e != null && e != null) ? e.getMessage() : "";
            remoteLogForResponse(curUrl, statusCode, exceptionMsg);


            // Failure sends null headers and null body to JS, with the same fixed argument as the
            // success path.
            ajaxService.notifyJs(callback, statusCode, 4, null, null);

            /** 调试模式的上报动作 */
            if (NetRequest.onRequestOpListener != null) {
                NetRequest.onRequestOpListener.onLoadingFinished(reqID, "XHR");
            }

            ajaxService.mRequestRecords.remove(reqID);
        }
        callback = null;
    }

    /**
     * Returns "" for a null or empty body. Otherwise it returns the result of
     * WingApplication.mSGImp.getDe, falling back to the original body when that result is empty.
     */
    private String deCodeData(String responseBodyStringNew){


        String decodeStringNew;

        if(TextUtils.isEmpty(responseBodyStringNew)){

            decodeStringNew = "";

        }else{

            decodeStringNew = WingApplication.mSGImp.getDe(responseBodyStringNew);
            if(TextUtils.isEmpty(decodeStringNew)) {

                decodeStringNew = responseBodyStringNew;
            }
        }
        return decodeStringNew;
    }
}
