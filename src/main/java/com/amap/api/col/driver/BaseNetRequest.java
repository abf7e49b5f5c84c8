/*
 * Base for HTTP requests. A subclass supplies the path, the raw parameters, an optional body and a
 * parser, and this class builds the URL, headers and signed parameters around them. execute() runs
 * only when data is non-null and passes the request object itself to HttpDispatcher. The returned
 * body then goes through parseResponse, ErrorChecker and the subclass parseResult. getParams calls
 * buildParams and, unless ts or scode is already present, signs again on every call, so getURL and
 * toJson each produce their own signed set. toJson renders the same pieces as a JSON string
 * instead of sending them.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络请求基类，对网络框架的封装，对外统一接口调用
 * T: 请求数据对象，可为任意类型
 * V: 答复解析结果对象，可为任意类型
 */
public abstract class BaseNetRequest<T, V> extends BaseRequestConfig {
    /**
     * Payload of the request. execute() returns null without any network call when it is null, and
     * subclasses such as OrderUploadRequest cast it to their own type.
     */
    protected T data;

    protected Context context;
    /**
     * Number of attempts doExecute makes. With the value 1 set here and again in the constructor,
     * one failure ends the loop and the one-second pause between attempts is never reached.
     */
    protected int retryCount = 1;
    /**
     * Chooses sendGet over sendPost in doExecute, keeps the parameters on the URL in getURL, and
     * stops getParams from adding cpProduct as a parameter.
     */
    protected boolean useGet = true;

    // 请求方式，取值1或2，决定发送时传给HttpDispatcher的标志
    protected int requestType = 1;
    /**
     * Shared by every request instance. When it is set and productMode is on, it is added as
     * cpProduct, either as a POST parameter here or, in OrderUploadRequest, inside the body.
     */
    public static String productId = null;
    public boolean enabled = false;
    /**
     * Passed to the TxLogger and ErrorChecker calls, and required for cpProduct to be added.
     */
    protected boolean productMode = false;

    public BaseNetRequest(Context context, T data) {
        this.context = context;
        this.data = data;

        this.retryCount = 1;

        // Socket and connection timeouts both start at 30000 ms, that is 30 seconds, through
        // setters inherited from BaseRequestConfig.
        this.setSoTimeout(30000);
        this.setConnectionTimeout(30000);
    }

    /**
     * Returns the raw parameters before signing. getParams writes into the returned map, so it
     * must be modifiable, and an empty map means no query string at all.
     */
    public abstract Map<String, String> buildParams();

    /**
     * 写入toJson()输出中的query字段
     */
    public String getQuery() {
        return "";
    }

    protected String getCustomUrl() {
        return null;
    }

    /**
     * 返回请求的URL
     */
    @Override
    public String getURL() {
        StringBuilder sb = new StringBuilder();
        if(!BuildConfig.useTsApi) {
            sb.append("https://tsapi.amap.com/");
        } else {
            TxLogger.debug("使用tsapi服务地址：" + BuildConfig.tsApiUrl);
            sb.append(BuildConfig.tsApiUrl);
        }


        if (!TextUtils.isEmpty(getPath())) {
            sb.append(getPath());
        }

        // 参数拼接到URL上，除非它们是没有请求体的POST的表单内容
        byte[] entityBytes = getEntityBytes();
        // getEntityBytes is called here only to test for a body; OrderUploadRequest caches its
        // body, so this check does not compress it twice.
        if (this.useGet || (entityBytes != null && entityBytes.length > 0)) {
            Map<String, String> params = getParams();

            // getParams returns null for an empty map, so no dangling "?" is written.
            if (params != null && params.size() > 0) {
                sb.append("?");
                sb.append(buildQuery(params));
            }
        }
        return sb.toString();

    }

    /**
     * 解析返回数据，转换成需要的数据格式
     */
    private V parseResponse(byte[] data) throws AMapException2 {
        // Any failure here, including one thrown by ErrorChecker or by parseResult, is replaced by
        // a single protocol-error exception, so callers see only that message. An empty body
        // yields null without running the checker.
        try {
            String strResult = new String(data, "utf-8");
            if ("".equals(strResult)) {
                return null;
            }

            if (TxLogger.printStackTraces) {
                TxLogger.debug(this.getPath() + " response: " + strResult, productMode);
            }

            // 检测返回结果是否有错
            ErrorChecker.checkResponse(this.context, strResult, this.getPath(), productMode);

            return parseResult(strResult);
        } catch (Throwable ex) {
            throw new AMapException2("协议解析错误 - ProtocolException");
        }
    }

    /**
     * 执行网络请求,直接返回结果
     */
    public final V execute() throws AMapException2 {
        if (this.data != null) {
            return doExecute();
        }
        return null;
    }

    private V doExecute() throws AMapException2 {
        int retry = 0;
        V result = null;

        // Each pass sends once. Success breaks out; a null response counts as a failed attempt and
        // leaves result null; exceptions either retry or are turned into AMapException2.
        while (retry < this.retryCount) {
            RequestInfo rspRequest = null;

            try {
                HttpDispatcher.init();

                this.setProxy(ProxyUtils.getProxy(context));

                // requestType 2 passes true to HttpDispatcher and 1 passes false. Any other value
                // sends nothing, leaves rspRequest null and is handled like an empty response.
                if (requestType == 2) {
                    if (useGet) {
                        rspRequest = HttpDispatcher.sendGet(this, true);
                    } else {
                        rspRequest = HttpDispatcher.sendPost(this, true);
                    }
                } else if (requestType == 1) {
                    if (useGet) {
                        rspRequest = HttpDispatcher.sendGet(this, false);
                    } else {
                        rspRequest = HttpDispatcher.sendPost(this, false);
                    }
                }

                if (rspRequest != null) {
                    result = parseResponse(rspRequest.body);
                    break;
                } else {
                    retry++;
                    TxLogger.requestFailed(productMode, this.getPath(), "请求返回的内容为空！！！", null, null);
                }
            } catch (ConnectionException ex) {
                // With retryCount 1, retry becomes 1 here, the sleep branch is skipped, and the
                // else branch logs and throws at once. With a larger count the thread waits 1000
                // ms and loops.
                retry++;

                if (retry < this.retryCount) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Only an interrupted sleep ends the retries early. It raises the same
                        // exceptions as the final-attempt branch, except that the "未知的错误" message
                        // is not mapped.
                        TxLogger.requestFailed(productMode, this.getPath(), ex.getErrorMessage(), ex.getErrorDetail(), rspRequest);
                        if ("http连接失败 - ConnectionException".equals(ex.getMessage())
                                || "socket 连接异常 - SocketException".equals(ex.getMessage())
                                || "服务器连接失败 - UnknownServiceException".equals(ex.getMessage())) {
                            throw new AMapException2(
                                    "http或socket连接失败 - ConnectionException");
                        }
                        throw new AMapException2(ex.getErrorMessage());
                    }
                } else {
                    TxLogger.requestFailed(productMode, this.getPath(), ex.getErrorMessage(), ex.getErrorDetail(), rspRequest);
                    // These three connection messages, and the unknown-error message, collapse
                    // into one generic connection exception; any other error keeps its own
                    // message.
                    if ("http连接失败 - ConnectionException".equals(ex.getMessage())
                            || "socket 连接异常 - SocketException".equals(ex.getMessage())
                            || "未知的错误".equals(ex.getErrorMessage())
                            || "服务器连接失败 - UnknownServiceException".equals(ex.getMessage())) {
                        throw new AMapException2("http或socket连接失败 - ConnectionException");
                    }
                    throw new AMapException2(ex.getErrorMessage());
                }

            } catch (AMapException2 ex) {
                // An AMapException2 covers every parse or check failure from parseResponse. It is
                // retried, and after the last attempt it is rethrown with its code and message.
                retry++;
                if (retry >= this.retryCount) {
                    throw new AMapException2(ex.getErrorCode(), ex.getErrorMessage());
                }
            } catch (Throwable e) {
                TxLogger.requestFailed(productMode, this.getPath(), e.getMessage(), null, rspRequest);
                throw new AMapException2("未知错误");
            }
        }

        // Null when data was present but no attempt returned a response.
        return result;
    }

    @Override
    public Map<String, String> getParams() {

        Map<String, String> params = buildParams();
        // 这里支持测试参数签名，只要test.key不为空，则使用test.key，
        // 如果不为空，则使用key=test.key
        if (params.size() > 0) {
            if (!TextUtils.isEmpty(BuildConfig.testKey)) {
                if (params.containsKey("key")) {
                    TxLogger.debug(this.getPath() + ",  使用测试环境key: " + BuildConfig.testKey);
                    params.put("key", BuildConfig.testKey);
                }
            }

            // cpProduct goes into the parameters only for POST requests in product mode, and only
            // when the caller did not set it. OrderUploadRequest keeps useGet and puts it into its
            // body instead.
            if (productMode && !useGet && !CommonUtils.isEmpty(productId) && !params.containsKey("cpProduct")) {
                params.put("cpProduct", productId);
                TxLogger.debug(this.getPath() + ", 使用传入的productId: " + productId, productMode);
            }

            // 如果参数中存在ts和scode，则说明外部使用的外部指定的参数签名，不需要内部生成
            if(!params.containsKey("ts") && !params.containsKey("scode")) {
                // The signature covers the parameters as they stand at this point, including a
                // substituted test key or cpProduct, but not ts or scode, which are added after
                // it.
                String sign = ParamSigner.sign(params);
                String ts = SecurityUtil.generateTs();
                String scode = SecurityUtil.buildScode(this.context, ts, sign);

                params.put("ts", ts);
                params.put("scode", scode);
            }

        } else {
            // An empty parameter map becomes null; getURL treats that as no query and buildQuery
            // renders it as null.
            params = null;
        }

        return params;
    }

    /**
     * Joins entries as key=value pairs with "&" in the map's iteration order, URL-encoding both
     * sides. For example {a: "x y", b: null} gives "a=x+y&b=" in whatever order the map yields
     * them, and a null map gives null.
     */
    private static String buildQuery(Map<String, String> params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // value值可能为null
                if (value == null) {
                    value = "";
                }

                // params肯定不为空，有值进来就是有长度的
                if (sb.length() > 0) {
                    sb.append("&");
                }

                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(value));
            }
            return sb.toString();
        }

        return null;
    }

    @Override
    public Map<String, String> getRequestHead() {
        // A new map is built on each call, so subclasses and toJson can add or remove entries
        // without affecting other calls.
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("Content-Type", " application/json");
        map.put("Accept-Encoding", "gzip");
        map.put("User-Agent", BuildConfig.userAgent);
        map.put("X-INFO", SecurityUtil.buildXInfo(context, false));
        map.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "3.9.2.21", "sctx"));
        map.put("logversion", "2.1");

        return map;
    }

    @Override
    public byte[] getEntityBytes() {
        // Base requests have no body, so getURL appends the query only when useGet is true.
        return null;
    }

    /**
     * 将请求信息转换为json输出
     */
    public final String toJson(){
        JSONObject json = new JSONObject();
        try {
            Map<String, String> requestParams = getParams();
            String query = getQuery();
            json.put("query", query);
            json.put("params", buildQuery(requestParams));

            Map<String, String> requestHead = getRequestHead();
            // csid is added only to this JSON copy of the headers and X-INFO is dropped from it,
            // so the output differs from what getRequestHead returns.
            requestHead.put("csid", CommonUtils.getCsid());
            if (requestHead != null && requestHead.size() > 0) {

                // 删除不需要流化的内容
                requestHead.remove("X-INFO");

                JSONObject headj = new JSONObject();
                Set<String> keys = requestHead.keySet();
                Iterator<String> it = keys.iterator();
                // 遍历整个Map对象，取出所有的键值对。
                while (it.hasNext()){
                    String key = it.next();

                    headj.put(key, requestHead.get(key));
                }
                json.put("headers", headj);

            }

            // The body bytes, which may be null, are passed through BodyEncoder before being
            // stored as text.
            json.put("body", BodyEncoder.encode(getEntityBytes()));
        } catch(Throwable t){
            t.printStackTrace();
        }
        return json.toString();
    }


    @Override
    public String getSDKName(){
        return "sctx";
    }

    /**
     * 调用了execute()就会调用doExecute()，解析处理请求返回结果
     * 如果成功解析数据则返回对应格式的解析结果
     */
    protected abstract V parseResult(String data) throws Throwable;

    /**
     * Relative path joined to the base address in getURL, and used as the tag in log and error
     * messages.
     */
    protected abstract String getPath();

}
