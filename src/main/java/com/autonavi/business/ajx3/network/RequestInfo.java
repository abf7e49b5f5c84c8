/*
 * Builds HTTP requests for the AJX bridge: setters collect the URL, method, headers, params, body,
 * timeout and encryption options, mostly forwarding them into an AjxHttpRequester, and a factory
 * method turns that state into an HttpRequest. For non-GET requests on the new network path, a
 * factory first fills the requester's query map with device and location values, then merges the
 * JSON in mCommonParams into it, and then adds common headers, including a signature.
 * createBaseRequest and createBinaryAmapRequest then wrap the query map into the JSON body under
 * "commonParams". The header step sets encryptStatue, which the body step reads afterwards, so the
 * header step must run first. Every factory ends by copying the requester's headers onto the
 * request and applying the timeout and retry count.
 */
package com.autonavi.business.ajx3.network;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.ae.route.model.GeoPoint;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.core.network.inter.request.GetRequest;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.request.PostRequest;
import com.autonavi.foundation.location.LocWrapper;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.foundation.network.NetworkUtil;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.foundation.utils.url.DeviceInfo;
import com.autonavi.services.account.api.IAccountService;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

public class RequestInfo {
    /**
     * Holds the headers, query and business params, URL and method; most setters here only forward
     * to it.
     */
    protected AjxHttpRequester ajxHttpRequester;
    /**
     * Last request built by createBaseRequest or createBinaryAmapRequest;
     * createBinaryUploadRequest returns its own local instance instead.
     */
    protected HttpRequest request;
    private Context mContext;
    /**
     * Chooses between the new network path (common params, signed headers, JSON-wrapped body) and
     * the legacy path, which sends plain form parameters.
     */
    private boolean mIsNew;
    private boolean mIsMock;
    private JSONObject mJSONObjHeader;
    /**
     * JSON object text whose keys are copied into the query map on the new path; if it does not
     * parse, the copy is skipped.
     */
    private String mCommonParams;
    private String mBodyStr;
    /**
     * Milliseconds; setTimeout converts small values into milliseconds.
     */
    private int timeout = 10000;
    private int retryTimes = 0;
    private boolean mAosParamsInbody = false;
    /**
     * These three are set by createBaseRequest from its arguments and are read when choosing the
     * encrypt headers and the body form.
     */
    boolean mHasEncrypt;
    int mEncrypt;
    int mEncrypt_level;
    /**
     * 上传图片的信息在这个变量里 里面是String 格式的json
     */
    private String uploadInfo;
    /**
     * When false, newNetworkAddCommonHeaders adds no _yy_tk header.
     */
    private boolean mNeedTokenInHeader = true;
    /**
     * Signature inputs passed to getSign; setSigns appends to it, so repeated calls accumulate
     * entries.
     */
    private List<String> mNewSignList = new ArrayList<>();
    public int mencrypt = 0;
    public int encrypt_level = 0;
    public boolean hasEncrypt = false;
    /**
     * Set by putBody(true, ...); it makes newNetworkCommonRequest copy the business params back
     * into the JSON body.
     */
    private boolean bodyTransfer;
    protected boolean needEncrypt;
    /*请求体是否进行了encrypt,默认为0*/  int encryptStatue = 0;
    /**
     * When true, newNetworkCommonRequest sends the body as plain JSON and skips the getEn
     * transform.
     */
    boolean upLoadFile;


    RequestInfo(@NonNull Context con, boolean isNew) {
        mContext = con;
        mIsNew = isNew;
        ajxHttpRequester = new AjxHttpRequester(isNew);
    }

    boolean isNew() {
        return mIsNew;
    }

    boolean isMock() {
        return mIsMock;
    }

    void setIsMock(boolean isMock) {
        mIsMock = isMock;
    }


    void setCommonParams(String commonParams) {
        mCommonParams = commonParams;
    }

    String getCommonParams() {
        return mCommonParams;
    }

    void setNeedTokenInHeader(boolean need) {
        mNeedTokenInHeader = need;
    }

    void setJSONHeader(JSONObject jsonHeader) {
        mJSONObjHeader = jsonHeader;
    }

    JSONObject getJSONHeader() {
        return mJSONObjHeader;
    }


    void setBodyStr(String body) {
        mBodyStr = body;
    }


    String getBodyStr() {
        return mBodyStr;
    }

    /**
     * Values above 100 are read as milliseconds, and others as seconds: 5000 stays 5000, and 15
     * becomes 15000.
     */
    void setTimeout(int timeout) {
        if (timeout > 100) {
            this.timeout = timeout;
        } else {
            this.timeout = timeout * 1000;
        }
    }

    void setUrlFromAjx(String urlFromAjx) {
        ajxHttpRequester.setUrlFromAjx(urlFromAjx);
    }


    void setMethodType(int type) {
        ajxHttpRequester.setMethodType(type);
    }

    void putHeader(String type, String param) {
        ajxHttpRequester.putHeader(type, param);
    }

    void removeHeaderViaKey(String key) {
        ajxHttpRequester.removeHeader(key);
    }

    void setAosParamsInbody(boolean inbody) {
        mAosParamsInbody = inbody;
    }


    void setAosmd5(boolean aosmd5) {
        ajxHttpRequester.setAosmd5(aosmd5);
    }

    /**
     * With replace true, the body is split into params through putParams instead of being sent as
     * text; with replace false, it is handed on unchanged. Empty or null input changes nothing,
     * not even the bodyTransfer flag.
     */
    void putBody(boolean replace, String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        bodyTransfer = replace;
        ajxHttpRequester.setBodyTransfer(replace);
        if (replace) {
            // Form-encoded input: "a=1&b=x%20y" yields a="1" and b="x y". A piece with no '=' gets
            // an empty value, and a piece with more than one '=' is dropped.
            if (body.contains("?") || body.contains("&")) {
                String[] params = body.split("&");
                for (String param : params) {
                    String[] temp = param.split("=");
                    if (temp.length == 2) {
                        putParams(temp[0], Uri.decode(temp[1]));
                    }
                    if (temp.length == 1) {
                        putParams(temp[0], "");
                    }
                }
            } else {
                JSONObject js = null;
                try {
                    // A single pair is not URL-decoded. Because "k=" splits into one piece, k gets
                    // a single space rather than the empty string used above. Input like "a=b=c"
                    // falls through to JSON parsing.
                    if (body.contains("=")) {
                        String[] temp = body.split("=");
                        if (temp.length == 2) {
                            putParams(temp[0], temp[1]);
                            return;
                        } else if (temp.length == 1) {
                            putParams(temp[0], " ");
                            return;
                        }
                    }
                    // Anything else must be a JSON object; if parsing fails, no params are added.
                    // Each non-empty key is added with its value converted to a string.
                    js = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Iterator<String> it = js.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!TextUtils.isEmpty(key)) {
                        putParams(key, js.optString(key));
                    }
                }
            }
        } else {
            putBody(body);
        }
    }


    /**
     * Copies the requester's headers into a JSONObject, leaving out any entry with a null key;
     * this is the header input used for signing.
     */
    JSONObject getHeadersAsJSONObj() {
        Iterator<Map.Entry<String, String>> it = ajxHttpRequester.getHeaders().entrySet().iterator();
        Map<String, String> jsonp = new HashMap<>();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey() != null) {

                jsonp.put(entry.getKey(), entry.getValue());

            }
        }
        JSONObject JSONObj = new JSONObject(jsonp);
        return JSONObj;
    }


    String getHeaders() {
        return getHeadersAsJSONObj().toString();
    }


    void setNeedAosParams(boolean need) {
        ajxHttpRequester.setNeedAosParams(need);
    }

    void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
        ajxHttpRequester.setNeedEncrypt(needEncrypt);
    }


    void setSigns(List<String> signs) {
        for (String s : signs) {
            mNewSignList.add(s);
        }
        ajxHttpRequester.setSigns(signs);
    }

    void putParams(String key, String value) {
        ajxHttpRequester.putParams(key, value);
    }

    void putBody(String putbody) {
        ajxHttpRequester.putBody(putbody);
    }

    void setUploadInfo(String uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    /**
     * 创建二进制码请求
     *
     * @param csid 作为_yy_csid请求头
     */
    HttpRequest createBinaryAmapRequest(String csid) {
        // 请求二进制，请求保持json一样；
        String bodyStr = mBodyStr;
        // The body and common params are captured before any step below writes to the requester.
        final String commonArams = mCommonParams;
        // Only the new path builds a request here; otherwise the headers and timeout below are
        // applied to whatever the request field already holds.
        if (mIsNew) {
            Map<String, String> headers = ajxHttpRequester.getHeaders();
            // Only the lower-case key is checked here, while the multipart branch of
            // createBaseRequest also checks "Content-Type".
            if (headers == null || TextUtils.isEmpty(headers.get("content-type"))) {
                putHeader("Content-Type", "application/json");
            }
            // Fills the query map with device params and dif before mCommonParams is merged, so
            // keys in mCommonParams override them.
            newNetworkAddCommonParams();

            // The returned URL is not used here.
            ajxHttpRequester.getURL();
            Map<String, String> queryParams = ajxHttpRequester.getQueryParamsMap();
            try {
                JSONObject valueObj = new JSONObject(commonArams);
                Iterator<String> iv = valueObj.keys();
                while (iv.hasNext()) {
                    String keystr = iv.next();
                    queryParams.put(keystr, valueObj.optString(keystr));
                }
            } catch (JSONException ignored) {
            }
            // Signing runs after the merge, so the signature covers the merged query params and
            // the original body text.
            newNetworkAddCommonHeaders(ajxHttpRequester.getQueryParamsMap(), mBodyStr, csid);
            // Every query param, from both the device values and mCommonParams, is copied into
            // commonParams inside the JSON body.
            JSONObject jsonCommonParams = new JSONObject();
            try {
                for (String key : queryParams.keySet()) {
                    jsonCommonParams.put(key, queryParams.get(key));
                }
            } catch (JSONException e) {
                // ignored
            }
            JSONObject jsonBody = new JSONObject();
            try {
                // A body that is empty or not a JSON object is replaced by an empty object, so the
                // sent body then holds only commonParams.
                if (!TextUtils.isEmpty(bodyStr)) {
                    jsonBody = new JSONObject(bodyStr);
                }
            } catch (JSONException ignored) {
            }
            try {
                jsonBody.put("commonParams", jsonCommonParams);
                bodyStr = jsonBody.toString();
            } catch (JSONException ignored) {
            }

            request = new AjxJsonPostRequest();
            if (!TextUtils.isEmpty(bodyStr)) {
                try {
                    ((PostRequest) request).setBody(bodyStr.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // This is added after the body was serialized, so "output" reaches the query map that
            // getURL reads but not the body's commonParams.
            ajxHttpRequester.getQueryParamsMap().put("output", "bin");
            request.setUrl(ajxHttpRequester.getURL());
        }
        Map<String, String> headers = ajxHttpRequester.getHeaders();
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                request.addHeader(key, value);
            }
        }
        int timeout = this.timeout;
        request.setTimeout(timeout);
        request.setRetryTimes(retryTimes);
        return request;
    }

    /** 创建二进制上传请求
     * @param body 请求体
     * @param csid 作为_yy_csid请求头
     */
    HttpRequest createBinaryUploadRequest(byte[] body, String csid) {
        // Unlike the other factories, this one uses the URL exactly as AJX gave it. It hands the
        // query and business maps to AjxBinaryUploadRequest instead of putting them in a JSON
        // body, and it runs the new-path steps whatever mIsNew is.
        newNetworkAddCommonParams();
        String url = ajxHttpRequester.getUrlFromAjx();
        Map<String, String> queryParams = ajxHttpRequester.getQueryParamsMap();
        try {
            JSONObject valueObj = new JSONObject(mCommonParams);
            Iterator<String> iv = valueObj.keys();
            while (iv.hasNext()) {
                String keystr = iv.next();
                queryParams.put(keystr, valueObj.optString(keystr));
            }
        } catch (JSONException ignored) {
        }

        // The signature is computed over mBodyStr, not over the byte array that is actually sent.
        newNetworkAddCommonHeaders(ajxHttpRequester.getQueryParamsMap(), mBodyStr, csid);
        HttpRequest mRequest = new AjxBinaryUploadRequest(url, ajxHttpRequester.getBusinessParamsMap(), queryParams);
        // A null array leaves the request without a body.
        if (body != null) {
            ((PostRequest) mRequest).setBody(body);
        }
        Map<String, String> headers = ajxHttpRequester.getHeaders();
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                mRequest.addHeader(key, value);
            }
        }
        mRequest.setTimeout(timeout);
        mRequest.setRetryTimes(retryTimes);
        return mRequest;
    }

    /**
     * 创建普通请求
     *
     * @param csid 作为_yy_csid请求头
     */
    public HttpRequest createBaseRequest(String csid, int encryptStatue, int encrypt_level, boolean hasEncrypt, boolean uploadFile) {


        final String bodyStr = mBodyStr;

        // The arguments are stored in fields because newNetworkAddCommonHeaders and
        // newNetworkCommonRequest read them. The parameter encryptStatue goes to mEncrypt, not to
        // the field of the same name, which the header step sets itself.
        mEncrypt = encryptStatue;
        mEncrypt_level = encrypt_level;
        mHasEncrypt = hasEncrypt;
        upLoadFile = uploadFile;

        // Method type 0 means GET: only the URL is set, and no common params or signed headers are
        // added on either path.
        if (ajxHttpRequester.getMethodType() == 0) {  //get请求
            request = new GetRequest();
            request.setUrl(ajxHttpRequester.getURL());

        } else {
            if (isNew()) {
                new StringBuilder("创建公共参数").append(ajxHttpRequester.getURL());
                // Runs the common-param and header steps, so the headers read just below already
                // include the signed ones.
                String body = newNetworkCommonRequest(csid);

                Map<String, String> headers = ajxHttpRequester.getHeaders();
                // With uploadInfo present, the request becomes multipart. JSON body fields
                // become business params instead of being sent as a JSON body. The body
                // returned by newNetworkCommonRequest is not used on this path, though its headers
                // still are.
                if (!TextUtils.isEmpty(uploadInfo)) {
                    // JSON is declared only when no content type is set under either spelling.
                    if (headers == null) {
                        putHeader("Content-Type", "application/json");
                    } else if (TextUtils.isEmpty(headers.get("content-type")) && TextUtils.isEmpty(headers.get
                            ("Content-Type"))) {
                        putHeader("Content-Type", "application/json");
                    }
                    // Each top-level field of a JSON body becomes a multipart business param; if
                    // the body is not a JSON object, none are added.
                    Map<String, String> businessParams = ajxHttpRequester.getBusinessParamsMap();
                    Map<String, String> queryParams = ajxHttpRequester.getQueryParamsMap();
                    try {
                        if (!TextUtils.isEmpty(bodyStr)) {
                            JSONObject jsonObject = new JSONObject(bodyStr);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                businessParams.put(key, jsonObject.getString(key));
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                    AjxMultipartRequest uploadRequest = new AjxMultipartRequest(ajxHttpRequester.getURL(),
                            businessParams, queryParams, false);
                    uploadRequest.putUploadFiles(uploadInfo);
                    request = uploadRequest;
                } else {
                    // For the plain JSON POST, only the lower-case key is checked before JSON is
                    // declared.
                    if (headers == null || TextUtils.isEmpty(headers.get("content-type"))) {
                        putHeader("Content-Type", "application/json");
                    }
                    request = new AjxJsonPostRequest();
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            ((PostRequest) request).setBody(body.getBytes("UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    request.setUrl(ajxHttpRequester.getURL());
                }
            } else {
                // The legacy path sends mBodyStr as UTF-8 bytes; the query params reach it as form
                // params below.
                request = new PostRequest();

                if (!TextUtils.isEmpty(bodyStr)) {
                    try {
                        ((PostRequest) request).setBody(bodyStr.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                request.setUrl(ajxHttpRequester.getURL());
            }

        }
        // Headers are read after the new-path steps, so they include _yy_sign and the encrypt
        // headers.
        Map<String, String> headers = ajxHttpRequester.getHeaders();
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                request.addHeader(key, value);
            }
        }
        // Business params go on every request. Query params are added only on the legacy path,
        // because on the new path they already travel in the body's commonParams.
        request.addParams(ajxHttpRequester.getBusinessParamsMap());
        if (!isNew()) {
            request.addParams(ajxHttpRequester.getQueryParamsMap());
        }
        request.setTimeout(timeout);
        request.setRetryTimes(retryTimes);
        return request;
    }

    /**
     * 1.添加公共参数
     * 2.添加公共请求头
     * 3.包装body
     *
     * @param csid 作为_yy_csid请求头
     */
    private String newNetworkCommonRequest(String csid) {
        // Follows the same sequence as createBinaryAmapRequest up to commonParams, then the body
        // may be transformed.
        final String bodyStr = mBodyStr;
        newNetworkAddCommonParams();
        ajxHttpRequester.getURL();
        Map<String, String> queryParams = ajxHttpRequester.getQueryParamsMap();
        try {
            JSONObject valueObj = new JSONObject(mCommonParams);
            Iterator<String> iv = valueObj.keys();
            while (iv.hasNext()) {
                String keystr = iv.next();
                queryParams.put(keystr, valueObj.optString(keystr));
            }
        } catch (JSONException ignored) {
        }

        // Sets encryptStatue, which the choice of body below depends on.
        newNetworkAddCommonHeaders(ajxHttpRequester.getQueryParamsMap(), mBodyStr, csid);
        JSONObject jsonCommonParams = new JSONObject();
        try {
            for (String key : queryParams.keySet()) {
                jsonCommonParams.put(key, queryParams.get(key));
            }
        } catch (JSONException e) {
        }
        JSONObject jsonBody = new JSONObject();
        try {
            if (!TextUtils.isEmpty(bodyStr)) {
                jsonBody = new JSONObject(bodyStr);
            }
        } catch (JSONException ignored) {
        }
        // After putBody(true, ...), the params parsed from the body sit in the business map and
        // are written back into the JSON body here, overwriting keys with the same name.
        if (bodyTransfer) {
            try {
                Map<String, String> map = ajxHttpRequester.getBusinessParamsMap();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    jsonBody.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {

            }
        }
        // Defaults to the original body text, which is the result if a JSONException occurs or no
        // branch below assigns one.
        String body = bodyStr;
        try {
            jsonBody.put("commonParams", jsonCommonParams);
            // Upload requests always get the plain JSON with commonParams.
            if (upLoadFile) {
                body = jsonBody.toString();
            }
            //请求体进行压缩
            else if (mHasEncrypt) {
                // With mHasEncrypt set, getEn is applied only when both mEncrypt and encryptStatue
                // are 1. The level type selects the third argument: 1 gives 2, 2 gives 3, and 3
                // gives 4. Any other level type leaves the original text without commonParams.
                if (mEncrypt == 1) {
                    if (encryptStatue == 1) {
                        if (PropertyCollectUtil.getInstance().getLevelType() == 1) {
                            // The second argument is the byte length of the JSON text in the
                            // platform default charset.
                            body = WingApplication.mSGImp.getEn(jsonBody.toString(), jsonBody.toString().getBytes().length, 2);
                        } else if (PropertyCollectUtil.getInstance().getLevelType() == 2) {
                            body = WingApplication.mSGImp.getEn(jsonBody.toString(), jsonBody.toString().getBytes().length, 3);
                        } else if (PropertyCollectUtil.getInstance().getLevelType() == 3) {
                            body = WingApplication.mSGImp.getEn(jsonBody.toString(), jsonBody.toString().getBytes().length, 4);
                        }
                    } else {
                        body = jsonBody.toString();
                    }
                } else {
                    body = jsonBody.toString();
                }
            } else {
                // Without mHasEncrypt, encryptStatue alone decides, using the same level-type
                // mapping.
                if (encryptStatue == 1) {
                    if (PropertyCollectUtil.getInstance().getLevelType() == 1) {
                        body = WingApplication.mSGImp.getEn(jsonBody.toString(), jsonBody.toString().getBytes().length, 2);
                    } else if (PropertyCollectUtil.getInstance().getLevelType() == 2) {
                        body = WingApplication.mSGImp.getEn(jsonBody.toString(), jsonBody.toString().getBytes().length, 3);
                    } else if (PropertyCollectUtil.getInstance().getLevelType() == 3) {
                        body = WingApplication.mSGImp.getEn(jsonBody.toString(), jsonBody.toString().getBytes().length, 4);
                    }
                } else {
                    body = jsonBody.toString();
                }
            }
        } catch (JSONException ignored) {
        }
        return body;
    }

    /*
     * signList 签名值列表
     * headers 请求头
     * params 请求参数
     * body 请求体
     * url 请求url
     */
    public String getSign(List<String> signList, JSONObject headers, Map<String, String> params, String body, String urlFromAjx) {
        // Delegates to the requester; newNetworkAddCommonHeaders passes mNewSignList, the current
        // headers, the query map, the body and the raw AJX URL.
        return ajxHttpRequester.getSignForAjx(signList, headers, params, body, urlFromAjx);

    }

    /**
     * 添加公共请求头
     *
     * @param p     请求的params 公共参数
     * @param body  body
     * @param csid 作为_yy_csid请求头
     */
    private void newNetworkAddCommonHeaders(Map<String, String> p, String body, String csid) {
        // Timestamp in milliseconds since the epoch.
        putHeader("_yy_ts", "" + System.currentTimeMillis());
        String _yy_eid = ApplicationUtil.getYyeidUserDefult();
        if (!TextUtils.isEmpty(body)) {

            JSONObject jsonBody = null;
            try {
                // Bodies of two characters or fewer, such as "{}", are not parsed. jsonBody then
                // stays null, the exception from the has call is swallowed, and the default
                // _yy_eid is kept.
                if (body != null && body.length() > 2) {
                    jsonBody = new JSONObject(body);
                }
                if (jsonBody.has("forceOneApp") && TextUtils.equals(jsonBody.optString("forceOneApp"), "1")) {
                    // A forceOneApp value of "1" in the body switches to this fixed id.
                    _yy_eid = "800125";
                }
            } catch (Exception ignored) {
            }
        }
        putHeader("_yy_eid", _yy_eid);
        // A caller's csid is kept only if it is non-empty and contains '-', so "abc" is replaced
        // by a random UUID string.
        String _yy_csid = (TextUtils.isEmpty(csid) || !csid.contains("-")) ? UUID.randomUUID().toString() : csid;
        putHeader("_yy_csid", _yy_csid);
        // The token is added only when needed and when the account service is available; a body
        // flag forceRemoveToken "1" removes it again before signing.
        if (mNeedTokenInHeader) {
            IAccountService accountService = BundleServiceManager.getInstance().getBundleService(IAccountService.class);
            if (accountService != null) {
                putHeader("_yy_tk", accountService.getLoginToken());
            }
        }

        if (!TextUtils.isEmpty(body) && body.length() > 2) {

            try {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.has("forceRemoveToken") && TextUtils.equals(jsonObject.optString("forceRemoveToken"), "1")) {
                    removeHeaderViaKey("_yy_tk");
                }
            } catch (Exception ignored) {
            }

        }
        // The signature covers only the headers present at this point. On a first build, the
        // headers added after this line are not in that set.
        putHeader("_yy_sign", getSign(mNewSignList, getHeadersAsJSONObj(), p, body, ajxHttpRequester.getUrlFromAjx()));

        // 0 while the app is in the background, 1 otherwise.
        putHeader("isfore", AjxInit.mIsAppEnterBackground ? 0 + "" : 1 + "");
        putHeader("network", NetworkUtil.getNetworkType(AMapAppGlobal.getApplication()));
        putHeader("gps_num", "" + LocWrapper.getGpsNumber());
        putHeader("eq", "" + OfflineActionLog.e());
        // encryptStatue becomes 1 only when validType is 1 and either mHasEncrypt is false or
        // mEncrypt is 1. In that case encrypt carries validType and encrypt_level carries the
        // level type; otherwise encrypt is 0 and encrypt_level is empty.
        if (mHasEncrypt) {
            if (mEncrypt == 1) {
                if (PropertyCollectUtil.getInstance().getValidType() == 1) {
                    encryptStatue = 1;
                    putHeader("encrypt", "" + PropertyCollectUtil.getInstance().getValidType());
                    putHeader("encrypt_level", "" + PropertyCollectUtil.getInstance().getLevelType());
                } else {
                    encryptStatue = 0;
                    putHeader("encrypt", "" + 0);
                    putHeader("encrypt_level", "");
                }
            } else {
                encryptStatue = 0;
                putHeader("encrypt", "" + 0);
                putHeader("encrypt_level", "");
            }
        } else {
            if (PropertyCollectUtil.getInstance().getValidType() == 1) {
                encryptStatue = 1;
                putHeader("encrypt", "" + PropertyCollectUtil.getInstance().getValidType());
                putHeader("encrypt_level", "" + PropertyCollectUtil.getInstance().getLevelType());
            } else {
                encryptStatue = 0;
                putHeader("encrypt", "" + 0);
                putHeader("encrypt_level", "");
            }
        }

    }

    /**
     * 添加公共参数
     */
    private void newNetworkAddCommonParams() {
        // Writes into the requester's query map, replacing any earlier values under the same keys.
        Map<String, String> p = ajxHttpRequester.getQueryParamsMap();
        p.put("sdk", NetworkParam.getAjxSDKVersion());
        // Falls back to adiu when diu is empty.
        p.put("diu", TextUtils.isEmpty(NetworkParam.getDiu()) ? NetworkParam.getAdiu() : NetworkParam.getDiu());
        p.put("diu1", NetworkParam.getMac());
        p.put("adiu", NetworkParam.getAdiu());
        p.put("div", NetworkParam.getDiv());
        p.put("dibv", NetworkParam.getDibv());
        p.put("dsrc", "AppStore");
        p.put("channel", "app");
        p.put("dbm", "" + LocationSDK.getInstance().getSignalDBM());
        p.put("terminal", "1");
        // rid is 1 when the remote package config type is 1, otherwise 2.
        if (RemotePackageConfig.getType(mContext) == 1) {
            p.put("rid", "1");
        } else {
            p.put("rid", "2");
        }
        p.put("stat", "");
        p.put("pf", "2");

        Map<String, String> headers = ajxHttpRequester.getHeaders();
        // A dif supplied as a header is reused and marked as coming from ajx; otherwise it is
        // computed from the location.
        if (headers != null && headers.containsKey("dif")) {
            p.put("dif", headers.get("dif"));
            p.put("diffrom", "ajx");
        } else {
            p.put("dif", getDiff(p));
        }
    }

    /**
     * 获取dif 参数
     *
     * @param p 需要传递的参数
     */
    private String getDiff(Map<String, String> p) {
        // The result is two 16-digit upper-case hex numbers, longitude first and then latitude.
        Location location = LocationSDK.getInstance().getLatestLocation(false);
        GeoPoint mapCenter = location != null ? new GeoPoint(location.getLongitude(), location.getLatitude()) : null;
        int x;
        int y;

        if (mapCenter != null) {
            // Each coordinate is rounded half-up to six decimals, scaled by 1e6 and truncated to
            // int. For example, longitude 116.397128 gives 116397128, which is 0x6F01448 and is
            // formatted as "0000000006F01448".
            double mapLon = new BigDecimal(mapCenter.getLongitude()).setScale(6, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            double mapLat = new BigDecimal(mapCenter.getLatitude()).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            x = (int) (mapLon * 1E6);
            y = (int) (mapLat * 1E6);

            // A latitude above 53 also records the raw coordinates, latitude first, in illegalPos.
            if (mapCenter.getLatitude() > 53) {
                p.put("illegalPos", mapCenter.getLatitude() + "," + mapCenter.getLongitude());
            }
            p.put("diffrom", "locationSDK");
        } else {
            // Without a location fix, the DeviceInfo values are used as they are, without scaling.
            DeviceInfo dInfo = DeviceInfo.getInstance(mContext);
            x = dInfo.getLon();
            y = dInfo.getLat();
            p.put("diffrom", "deviceInfo");
        }
        // %X prints a negative int as its unsigned 32-bit value, so -1 becomes FFFFFFFF, padded to
        // "00000000FFFFFFFF".
        return String.format("%016X", x) + String.format("%016X", y);
    }


}
