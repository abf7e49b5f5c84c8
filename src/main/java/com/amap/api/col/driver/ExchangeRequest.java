/*
 * Builds an encrypted request to the "v1/push/exchange" path. The body parameters carry the API
 * key and a cipher flag of "1". The entity is the wrapped ExchangeMessage, written by hand as JSON
 * and passed through CommonUtils.encrypt. parseResponse turns the reply's errcode, errmsg and
 * errdetail into an ExchangeResult. context, requestParam, productId, encrypted and noReceiver are
 * fields shared with BaseRequest.
 */
package com.amap.api.col.driver;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class ExchangeRequest extends BaseRequest {
	
	/**
	 * 不开放在外面
	 */
    private byte[] cachedBytes = null;
	
    public ExchangeRequest(Context context, ExchangeParam param) {
    	super(context, param);
    	this.encrypted = true;
    	// A receiver value of 0 marks the request as noReceiver. A null message skips the check
    	// and leaves the flag unchanged.
    	if (param.getParams() != null && param.getParams().receiver == 0) {
    		this.noReceiver = true;
    	}
    }
    
	@Override
	public final Map<String, String> getBodyParams() {
		Map<String, String> params = new HashMap<String, String>(8);
		params.put("key", ApiKeyProvider.getKey(this.context));
		params.put("cipher", "1");
		return params;
	}
	
	@Override
	public final Map<String, String> getRequestHead() {
		Map<String, String> header = new HashMap<String, String>(8);
    	header.put("Content-Type", "application/octet-stream");
    	header.put("Accept-Encoding", "gzip");
    	header.put("User-Agent", BuildConfig.userAgent);
    	header.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "3.9.2.21", "sctx"));
    	header.put("logversion", "2.1");
    	return header;
	}

	@Override
	public final byte[] getEntityBytes() {
		// Locking on this means concurrent callers build the entity one at a time.
		synchronized (this) {
			if (cachedBytes != null) {
				return cachedBytes;
			}
			byte[] bytes = null;
			try {
				ExchangeMessage param = ((ExchangeParam) requestParam).getParams();
				StringBuilder sb = new StringBuilder();
				sb.append("{");
				// The four string fields are wrapped in quotes, while userType, msgType, reliable,
				// receiver and data are written raw. data must therefore already be JSON text: a
				// data value of {"a":1} yields "data":{"a":1}.
				sb.append("\"appName\":\"").append(param.appName).append("\",");
				sb.append("\"userId\":\"").append(param.userId).append("\",");
				sb.append("\"orderId\":\"").append(param.orderId).append("\",");
				sb.append("\"sdkType\":\"").append(param.sdkType).append("\",");
				sb.append("\"userType\":").append(param.userType).append(",");
				sb.append("\"msgType\":").append(param.msgType).append(",");
				sb.append("\"reliable\":").append(param.reliable).append(",");//标识可靠消息
				sb.append("\"receiver\":").append(param.receiver).append(",");//接收者
				sb.append("\"data\":").append(param.data);
				// cpProduct is added only for userType 1 with a non-empty productId. With userType
				// 2, or with an empty productId, the object ends right after data.
				if (param.userType == 1 && !CommonUtils.isEmpty(productId)) {//指定productid
					sb.append(",\"cpProduct\":").append("\"").append(productId).append("\"");
					TxLogger.debug("司机端上传exchange消息，使用传入的productId: "+productId, true);
				}
				sb.append("}");
				bytes = CommonUtils.encrypt(sb.toString().getBytes("utf-8"));
			} catch (Throwable e) {
				ErrorReporter.reportException(e, this.getClass().getSimpleName(), "getEntityBytes");
			}
			return bytes;
		}
	}
	
	@Override
	protected final String getPath() {
		return "v1/push/exchange";
	}
	
	@Override
	protected final Object parseResponse(String response) throws Throwable {
        JSONObject object = new JSONObject(response);
        // These defaults stay when the reply has no errcode key, so a body of {} gives errorCode
        // -1 with an empty message and detail.
        int errcode = -1;
        String errmsg = "";
        String errdetail = "";
        if (object.has("errcode")) {
        	errcode = object.optInt("errcode");
        	errmsg = object.optString("errmsg");
        	errdetail = object.optString("errdetail");
        }
        ExchangeResult result = new ExchangeResult();
        result.errorCode = errcode;
        result.errorMessage = errmsg;
        result.errorDetail = errdetail;
        return result;
    }
}
