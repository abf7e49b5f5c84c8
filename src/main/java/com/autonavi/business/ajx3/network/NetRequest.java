/*
 * Turns JSON request descriptions into RequestInfo objects, sends them through HttpService and
 * passes the results back through JsFunctionCallback or NativeNetRequestCallback. The native
 * helpers build a description and hand it to fetch, which parses it with createRequestInfo,
 * reports it to the static OnRequestOpListener if one is set, logs it, sends it and records it in
 * mRequestRecords. The binary upload and fetch paths parse, send and record in the same order but
 * build binary requests. abort and getRequestHeader look records up by the same key that was used
 * when recording, so callers must pass that exact key. The static upLoadFile flag is rewritten by
 * every createRequestInfo call and read by fetch straight after its own parse.
 */
package com.autonavi.business.ajx3.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.application.MapApplication;
import com.autonavi.business.audio.CAjxBLBinaryCenter;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.inspect.OnRequestOpListener;
import com.autonavi.minimap.connection.RemoteLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetRequest net 模块
 */
public class NetRequest {

    private Context mContext;
    /**
     * Handed to every AjxCallback and AjxBinaryCallback this instance creates; it stays null when
     * the one-argument constructor is used.
     */
    private String mJsPath;
    /**
     * Static, so one listener serves all instances; only fetch reports to it, so binary and file
     * requests are never reported.
     */
    protected static OnRequestOpListener onRequestOpListener;

    /**
     * Key is the request id, except in binaryUpload, where the URL is the key; abort removes
     * entries and getRequestHeader reads them.
     */
    protected final Map<String, RequestInfo> mRequestRecords = new HashMap<String, RequestInfo>();
    /**
     * Static and shared by all instances: createRequestInfo resets it and sets it when
     * data.uploadFiles is non-empty, so it reflects the most recent parse anywhere.
     */
    private static boolean upLoadFile = false;

    // Native方式网络请求回调
    public interface NativeNetRequestCallback {
        /**
         *
         * @param status 状态码
         * @param callbackType 回调类型
         * @param headers 返回的头信息
         * @param response 返回数据
         */
        void callback(int status, int callbackType, String headers, String response);
    }


    public NetRequest(@NonNull Context context) {
        mContext = context;
    }

    public NetRequest(String jsPath, @NonNull Context context) {
        mContext = context;
        mJsPath = jsPath;
    }

    /**
     * @param hostUrl 请求链接
     * @param params 请求参数
     * @param sign 签名参数
     * @param callback 请求回调
     * @return 请求Id，可用于后续Cancel操作
     */
    public String nativeHttpGet(String hostUrl,Map<String,Object> params,List<String> sign,NativeNetRequestCallback callback){
        // Only url and method are set here; nativeRequest adds the body, signs and flags, and the
        // token header is turned off by passing false.
        JSONObject pJsonObject = new JSONObject();
        try {
            pJsonObject.put("url",hostUrl);
            pJsonObject.put("method","get");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nativeRequest(pJsonObject,params,sign,false,callback);
    }

    /**
     * @param hostUrl 请求链接
     * @param params 请求参数
     * @param sign 签名参数
     * @param callback 请求回调
     * @return 请求Id，可用于后续Cancel操作
     */
    public String nativeHttpPost(String hostUrl,Map<String,Object> params,List<String> sign,boolean isNeedToken,NativeNetRequestCallback callback){
        // Same as nativeHttpGet except for the method, and the caller chooses whether a token goes
        // in the header.
        JSONObject pJsonObject = new JSONObject();
        try {
            pJsonObject.put("url",hostUrl);
            pJsonObject.put("method","post");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nativeRequest(pJsonObject,params,sign,isNeedToken,callback);
    }

    /**
     * Sends the caller's description with only isNew added, which changes the caller's object; the
     * token header is always requested.
     */
    public String jsActionRequest(JSONObject pJsonObject, final NativeNetRequestCallback callback) {
        //生成id，若已经存在相同的id，请设置唯一id
        final String id = "" + System.currentTimeMillis();
        try {
            // "isNew" makes setAosSign turn encryption off.
            pJsonObject.put("isNew",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fetch(id,pJsonObject.toString(),true,new JsFunctionCallback() {
            @Override
            public Object callback(Object... objects) {
                // Results other than exactly four values (status, type, headers, response) are
                // dropped without notice; the first two must be Integers or the casts throw.
                if(objects == null || objects.length != 4){
                    return null;
                }
                int status = (Integer) objects[0];
                int callbackType = (Integer) objects[1];
                String headers = objects[2] == null ? null : (String) objects[2];
                String response = objects[3] == null ? null : (String) objects[3];
                callback.callback(status,callbackType,headers,response);
                return null;
            }

            @Override
            public boolean isForMock() {
                return false;
            }
        });

        // The id is the key fetch records under, so passing it to abort cancels this request.
        return id;
    }

    private String nativeRequest(JSONObject pJsonObject, Map<String,Object> params, List<String> sign, boolean isNeedToken, final NativeNetRequestCallback callback){
        //生成id，若已经存在相同的id，请设置唯一id
        String id = "" + System.currentTimeMillis();

        //将参数装入body
        JSONObject body = new JSONObject();
        // Each param becomes a top-level key of the body object; null params give an empty body.
        if (params != null) {
            try {
                Set<Map.Entry<String, Object>> set = params.entrySet();
                for (Entry<String, Object> entry : set) {
                    body.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                // JSONObject.put throws on values such as NaN, and the copy stops there: entries
                // copied before the failing one stay and the rest are lost.
                e.printStackTrace();
            }
        }

        // Because isNew is set to true below, setAosSign ignores aos_params and ent and only reads
        // sign; aos_params_inbody is still read by createRequestInfo.
        JSONObject aosSign = new JSONObject();
        try {
            JSONArray signJsonArray = new JSONArray();
            if (sign != null) {
                for (String signStr : sign) {
                    signJsonArray.put(signStr);
                }
            }
            aosSign.put("sign", signJsonArray);
            aosSign.put("aos_params", true);
            aosSign.put("ent", false);
            aosSign.put("aos_params_inbody", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            pJsonObject.put("body",body);
            pJsonObject.put("aosSign",aosSign);
            // createRequestInfo passes this flag to putBody; false keeps the params in the body,
            // while binary parses default to true when the key is absent.
            pJsonObject.put("bodytransfer",false);
            pJsonObject.put("isNew",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adapts the script-style varargs result to the typed native callback.
        this.fetch(id,pJsonObject.toString(),isNeedToken,new JsFunctionCallback(){
            @Override
            public Object callback(Object... objects) {
                if(objects == null || objects.length != 4){
                    return null;
                }
                int status = (Integer) objects[0];
                int callbackType = (Integer) objects[1];
                String headers = objects[2] == null ? null : (String) objects[2];
                String response = objects[3] == null ? null : (String) objects[3];
                callback.callback(status,callbackType,headers,response);
                return null;
            }

            @Override
            public boolean isForMock() {
                return false;
            }
        });
        return id;
    }

    /**
     * @param hostUrl 请求链接
     * @param file 请求文件
     * @param params 请求参数
     * @param sign 签名参数
     * @param callback 请求回调
     */
    public void nativeFileUpload(String hostUrl, File file, Map<String,Object> params, List<String> sign,final NativeNetRequestCallback callback){
        //生成id，若已经存在相同的id，请设置唯一id
        String id = "" + System.currentTimeMillis();
        // A missing url, file or callback returns before anything is sent, so the caller gets no
        // callback at all.
        if(TextUtils.isEmpty(hostUrl) || file == null || callback == null){
            return;
        }
        JSONObject pJsonObject = new JSONObject();
        try {
            pJsonObject.put("url",hostUrl);
            pJsonObject.put("method","post");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //将参数装入body
        JSONObject body = new JSONObject();
        if (params != null) {
            try {
                Set<Map.Entry<String, Object>> set = params.entrySet();
                for (Entry<String, Object> entry : set) {
                    body.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject aosSign = new JSONObject();
        try {
            JSONArray signJsonArray = new JSONArray();
            if (sign != null) {
                for (String signStr : sign) {
                    signJsonArray.put(signStr);
                }
            }
            aosSign.put("sign", signJsonArray);
            aosSign.put("aos_params", true);
            aosSign.put("ent", false);
            aosSign.put("aos_params_inbody", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            pJsonObject.put("body",body);
            pJsonObject.put("aosSign",aosSign);
            // The file is the body, so the params are moved into the URL.
            pJsonObject.put("bodytransfer",true);
            pJsonObject.put("isNew",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Parsed as a binary request, and the token header is forced off whatever the description
        // says.
        String pRequestInfo = pJsonObject.toString();
        RequestInfo requestInfo = createRequestInfo(pRequestInfo,true);
        requestInfo.setNeedTokenInHeader(false);
        // The whole file is read into memory; if the read returns null, nothing is sent, nothing
        // is recorded and the callback never fires.
        byte[] fileBody = FileUtil.readFileData(file);
        if(fileBody != null){
            HttpRequest request = requestInfo.createBinaryUploadRequest(fileBody, id);
            AjxCallback ajxCallback = new AjxCallback(requestInfo.encryptStatue, requestInfo.hasEncrypt, requestInfo.mencrypt,System.currentTimeMillis(),mJsPath,this,id);
            ajxCallback.setCallback(new JsFunctionCallback() {

                @Override
                public Object callback(Object... objects){
                    if(objects == null || objects.length != 4){
                        return null;
                    }
                    int status = (Integer) objects[0];
                    int callbackType = (Integer) objects[1];
                    String headers = objects[2] == null ? null : (String) objects[2];
                    String response = objects[3] == null ? null : (String) objects[3];
                    callback.callback(status,callbackType,headers,response);
                    return null;
                }

                @Override
                public boolean isForMock(){
                    return false;
                }
            });
            HttpService.getInstance().send(request, ajxCallback);
            // Recorded under the timestamp id, which this method does not return.
            mRequestRecords.put(id, requestInfo);
        }
    }

    /**
     * Parses the description, reports it, builds the request, logs it, sends it and records it, in
     * that order.
     */
    public void fetch(final String id, String pRequestInfo, boolean isNeedToken, final JsFunctionCallback callback) {
        // Invalid input, or a description that fails to parse, returns without calling the
        // callback.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pRequestInfo) || callback == null) {
            return;
        }
        RequestInfo requestInfo = createRequestInfo(pRequestInfo,false);
        if (requestInfo == null) {
            return;
        }
        requestInfo.setNeedTokenInHeader(isNeedToken);

        if (onRequestOpListener != null) {
            // Method type 0 is reported as GET and anything else as POST; createRequestInfo only
            // sets 0 or 1.
            String requestType = requestInfo.ajxHttpRequester.getMethodType() == 0 ? "GET" : "POST";
            String url = requestInfo.ajxHttpRequester.getUrlFromAjx();
            onRequestOpListener.onRequestWillBeSend(id, url, requestType, requestInfo.getJSONHeader(), requestInfo.getBodyStr(), "XHR");
        }

        // Reads the static upLoadFile set by the createRequestInfo call a few lines above, so no
        // other parse may run between the two.
        HttpRequest request = requestInfo.createBaseRequest(id, requestInfo.mencrypt, requestInfo.encrypt_level, requestInfo.hasEncrypt, upLoadFile);

        // The start time is taken just before sending, and the record is stored after sending.
        AjxCallback ajxCallback = new AjxCallback(requestInfo.encryptStatue, requestInfo.hasEncrypt, requestInfo.mencrypt,System.currentTimeMillis(),mJsPath,this,id);
        ajxCallback.setCallback(callback);
        // Url, params, headers and body are logged in plain text on every send.
        remoteLogForSend(request.getUrl(), request.getParams().toString(), requestInfo.getBodyStr(), request.getHeaders().toString());
        HttpService.getInstance().send(request, ajxCallback);
        mRequestRecords.put(id, requestInfo);
    }

    /**
     * Binary id 0 counts as missing; the URL serves as the callback id and as the record key, so
     * abort and getRequestHeader must be given the URL.
     */
    public void binaryUpload(String pUrl, int pBinaryID, String pRequestInfo, JsFunctionCallback callback) {
        if (TextUtils.isEmpty(pUrl) || TextUtils.isEmpty(pRequestInfo) || pBinaryID == 0 || callback == null) {
            return;
        }
        RequestInfo requestInfo = createRequestInfo(pRequestInfo,true);
        if (requestInfo == null) {
            return;
        }
        // Bytes are fetched from the binary center by id; when it returns null, nothing is sent or
        // recorded and the callback is not called.
        byte[] pBody = CAjxBLBinaryCenter.getBinaryDataBytes(pBinaryID);
        if(pBody != null){
            HttpRequest request = requestInfo.createBinaryUploadRequest(pBody, pUrl);
            AjxCallback ajxCallback = new AjxCallback(requestInfo.encryptStatue, requestInfo.hasEncrypt, requestInfo.mencrypt,System.currentTimeMillis(),mJsPath,this,pUrl);
            ajxCallback.setCallback(callback);
            HttpService.getInstance().send(request, ajxCallback);
            mRequestRecords.put(pUrl, requestInfo);
        }
    }

    /**
     * Only isNew descriptions are sent; otherwise the request is still recorded but never sent,
     * and the callback never fires.
     */
    public void binaryFetch(String id, String pRequestInfo, JsFunctionCallback callback) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pRequestInfo) || callback == null) {
            return;
        }
        RequestInfo requestInfo = createRequestInfo(pRequestInfo,true);
        if (requestInfo == null) {
            return;
        }
        if (requestInfo.isNew()) {
            // Unlike AjxCallback, this callback gets no encryption settings.
            AjxBinaryCallback binaryCallback = new AjxBinaryCallback(System.currentTimeMillis(),mJsPath,this,id);
            binaryCallback.setCallback(callback);
            HttpRequest request = requestInfo.createBinaryAmapRequest(id);
            HttpService.getInstance().send(request, binaryCallback);
        }
        mRequestRecords.put(id, requestInfo);
    }

    public void destroyBinary(long pBinaryID) {
        // The long id is narrowed to int, which keeps only its low 32 bits.
        CAjxBLBinaryCenter.removeBinaryDataS((int) pBinaryID);
    }

    /**
     * Unknown keys yield an empty string; an empty key skips the callback entirely.
     */
    public void getRequestHeader(@NonNull String url, JsFunctionCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            RequestInfo requestInfo = mRequestRecords.get(url);
            callback.callback(requestInfo == null ? "" : requestInfo.getHeaders());
        }
    }


    public void abort(@NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            // The record is removed before cancelling, and cancel runs only if a request object
            // was stored on the record.
            RequestInfo requestInfo = mRequestRecords.remove(url);
            if (requestInfo != null) {
                HttpRequest request = requestInfo.request;
                if (request != null) {
                    HttpService.getInstance().cancel(request);
                }
            }
        }
    }

    /**
     * For isNew requests encryption is forced off and aos_params is left unchanged; otherwise both
     * come from the JSON, and an absent key counts as false. Empty sign strings are dropped, so
     * ["a",""] gives ["a"], and an empty or missing array leaves the existing signs unchanged.
     */
    private static void setAosSign(@NonNull RequestInfo ajxHttpRequestInfo, @NonNull JSONObject aosSign) {
        if (ajxHttpRequestInfo.isNew()) {
            ajxHttpRequestInfo.setNeedEncrypt(false);
        } else {
            ajxHttpRequestInfo.setNeedAosParams(aosSign.optBoolean("aos_params"));
            ajxHttpRequestInfo.setNeedEncrypt(aosSign.optBoolean("ent"));
        }

        JSONArray sign = aosSign.optJSONArray("sign");
        if (sign != null && sign.length() > 0) {
            List<String> signList = new ArrayList<String>();
            for (int i = 0; i < sign.length(); i++) {
                String signStr = sign.optString(i);
                if (!TextUtils.isEmpty(signStr))
                    signList.add(signStr);
            }
            ajxHttpRequestInfo.setSigns(signList);
        }
    }

    protected void notifyJs(JsFunctionCallback callback, int status, int callbackId, String headers, String response) {
        if (callback == null) {
            return;
        }

        // Empty or null headers and responses become "", so script callbacks never receive null
        // from here.
        headers = TextUtils.isEmpty(headers) ? "" : headers;
        response = TextUtils.isEmpty(response) ? "" : response;

        callback.callback(status, callbackId, headers, response);
    }

    protected void notifyJs(JsFunctionCallback callback, int status, int headerLength, long binaryId) {
        if (callback == null) {
            return;
        }

        // Three values are passed, so the four-value adapters in this class would drop this
        // result.
        callback.callback(status,headerLength,binaryId);
    }

    public static void setOnRequestOpListener(OnRequestOpListener l) {
        // Static: the most recent call replaces the listener for every instance, and null turns
        // reporting off.
        onRequestOpListener = l;
    }

    /**
     * 构造RequestInfo，请求描述不是合法JSON时返回null
     */
    public static RequestInfo createRequestInfo(String requestInfoNew, boolean isBinaryRequest) {
        // Reset first so that a description without uploadFiles does not inherit true from an
        // earlier parse.
        upLoadFile = false;
        JSONObject jsonObject = null;
        RequestInfo requestInfo = null;
        try {
            jsonObject = new JSONObject(requestInfoNew);
            boolean isNew = jsonObject.optBoolean("isNew", false);
            requestInfo = new RequestInfo(MapApplication.getContext(), isNew);
            String url = jsonObject.optString("url");
            requestInfo.setUrlFromAjx(url);
            // A separate catch keeps a failure in upload parsing from discarding the whole
            // request.
            try{
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    String uploadFiles = data.optString("uploadFiles");
                    if (!TextUtils.isEmpty(uploadFiles)) {
                        requestInfo.setUploadInfo(uploadFiles);
                        upLoadFile = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // A missing method gives "" and therefore GET; the check ignores case, so "POST"
            // becomes type 1.
            String methodStr = jsonObject.optString("method").toLowerCase();
            if (TextUtils.equals(methodStr, "post")) {
                requestInfo.setMethodType(1);
            } else {
                requestInfo.setMethodType(0);
            }

            JSONObject aosSign = null;
            boolean isaosmd5 = false;
            aosSign = jsonObject.optJSONObject("aosSign");
            if (aosSign != null) {
                setAosSign(requestInfo, aosSign);
                // aos_params_inbody and aosmd5 are read whether or not the request is isNew.
                requestInfo.setAosParamsInbody(aosSign.optBoolean("aos_params_inbody", false));
                isaosmd5 = aosSign.optBoolean("aosmd5", false);
            }

            JSONObject headers = null;
            headers = jsonObject.optJSONObject("headers");
            if (headers != null) {
                requestInfo.setJSONHeader(headers);
                // Header values are copied as strings, and the original JSON object is also kept
                // for the listener report.
                Iterator key = headers.keys();
                while (key.hasNext()) {
                    String k = (String) key.next();
                    requestInfo.putHeader(k, headers.optString(k));
                }

            }
            // -1 means "not given", so an explicit timeout of -1 also leaves the default in place.
            int timeout = -1;
            timeout = jsonObject.optInt("timeout", -1);
            if (timeout != -1) {
                requestInfo.setTimeout(timeout);
            }
            // The mere presence of the key sets hasEncrypt; a value that is not a number still
            // counts, with mencrypt set to 0.
            if (jsonObject.has("encrypt")) {
                requestInfo.hasEncrypt = true;
                requestInfo.mencrypt = jsonObject.optInt("encrypt", 0);
            } else {
                requestInfo.mencrypt = 0;
                requestInfo.hasEncrypt = false;
            }
            if (jsonObject.has("encrypt_level")) {
                requestInfo.encrypt_level = jsonObject.optInt("encrypt_level", 0);
            } else {
                requestInfo.encrypt_level = 0;
            }

            // Mock mode comes only from aosSign.mock; without aosSign it is always off.
            boolean isMock = aosSign != null && aosSign.optBoolean("mock");
            // When bodytransfer is absent it follows isBinaryRequest: fetch falls back to false
            // and the binary paths to true.
            boolean bodyTransfer = jsonObject.optBoolean("bodytransfer", isBinaryRequest);

            // optString returns "" for a missing body and the JSON text for an object body, so
            // putBody is skipped only in mock mode.
            String bodyStr = jsonObject.optString("body");
            requestInfo.setBodyStr(bodyStr);
            if (!isMock && bodyStr != null) {
                requestInfo.setAosmd5(isaosmd5);
                requestInfo.putBody(bodyTransfer,bodyStr );
            }

            requestInfo.setIsMock(isMock);
            // An absent key gives "".
            requestInfo.setCommonParams(jsonObject.optString("commonParams"));
        } catch (JSONException e) {
            // 非法的请求描述，返回null
        }

        // This returns null when the JSON is invalid; callers that take script input skip the
        // request in that case.
        return requestInfo;
    }

    private void remoteLogForSend(String url, String params, String body, String headers) {
        String msg = "url=" + url + ", param=" + params + ", headers=" + headers + ", body=" + body;
        // Logged at level 3 under the NET.REQUEST tag, as one string combining url, params,
        // headers and body.
        RemoteLog.log(3, "NET.REQUEST", msg);
    }
}
