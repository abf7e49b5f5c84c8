/*
 * Base for signed POST requests to the SDK server. A subclass supplies the body parameters, the
 * path and a reply parser. getParams adds the flag, a timestamp and an scode signature, and getURL
 * URL-encodes all of them into the query string. execute sends the request through HttpDispatcher,
 * runs the error check and maps each failure to an AMapException2 whose code comes from its
 * message.
 */
package com.amap.api.col.driver;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;

/**
 * A signed POST to the SDK server whose body the subclass builds (encrypted when marked so),
 * answered by a JSON reply that the subclass parses.
 */
public abstract class BaseRequest extends BaseRequestConfig {
    protected Context context;
    protected Object requestParam;
    protected boolean encrypted = false;
    protected boolean noReceiver = false;
    protected final String productId = BaseNetRequest.productId;

    public BaseRequest(Context context, Object requestParam) {
        this.context = context;
        this.requestParam = requestParam;
        // Both timeouts are set to 30 s, replacing the 20 s defaults in BaseRequestConfig.
        setConnectionTimeout(30000);
        setSoTimeout(30000);
    }

    public abstract Map<String, String> getBodyParams();

    protected abstract String getPath();

    protected abstract Object parseResponse(String response) throws Throwable;

    @Override
    public Map<String, String> getParams() {
        // The map from getBodyParams is written to here, so subclasses must return a mutable map.
        Map<String, String> params = getBodyParams();
        if (noReceiver) {
            params.put("noReceiver", "1");
        }
        // ParamSigner signs the map before ts and scode are added, so noReceiver is part of the
        // signed data but ts is not.
        String ts = SecurityUtil.generateTs();
        params.put("scode", SecurityUtil.buildScode(context, ts, ParamSigner.sign(params)));
        params.put("ts", ts);
        return params;
    }

    @Override
    public String getURL() {
        StringBuilder sb = new StringBuilder(BuildConfig.tsApiUrl).append(getPath());
        String sep = "?";
        try {
            // getParams runs again here, so each URL gets a fresh ts and scode, and getBodyParams
            // is called again.
            for (Map.Entry<String, String> e : getParams().entrySet()) {
                sb.append(sep).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = "&";
            }
        } catch (Exception e) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    @Override
    public String getSDKName() {
        return "sctx";
    }

    /** Sends once; an error reply or a reply that cannot be parsed becomes an AMapException2. */
    public final Object execute() throws AMapException2 {
        RequestInfo info;
        try {
            HttpDispatcher.init();
            setProxy(ProxyUtils.getProxy(context));
            info = HttpDispatcher.sendPost(this, false);
        } catch (ConnectionException e) {
            TxLogger.requestFailed(true, getPath(), e.getErrorMessage(), e.getErrorDetail(), null);
            // The message contains "ConnectionException", so AMapException2 gives it code 1003.
            throw new AMapException2("http或socket连接失败 - ConnectionException");
        }
        String text;
        try {
            text = new String(info.body, "utf-8");
        } catch (Exception e) {
            // Both decode and parse failures carry "ProtocolException", which maps to code 1002.
            throw new AMapException2("协议解析错误 - ProtocolException");
        }
        ErrorChecker.checkResponse(context, text, getPath(), true);
        try {
            return parseResponse(text);
        } catch (Throwable e) {
            throw new AMapException2("协议解析错误 - ProtocolException");
        }
    }
}
