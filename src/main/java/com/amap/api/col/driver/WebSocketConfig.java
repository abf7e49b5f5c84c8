/*
 * Holds connection settings for WebSocketClient, with defaults of a fixed endpoint, an empty
 * business id, a 60-second keep-alive and a 5-second receipt timeout. Setters return this so calls
 * can be chained, and only setUrl filters its input, ignoring null or empty values.
 */
package com.amap.api.col.driver;

import android.text.TextUtils;

import java.util.Map;

/**
 * WebSocket配置对象
 *
 */
public final class WebSocketConfig {
	private String url; //ws 链接
	private String businessId; //业务线id

	private int keepAliveSeconds; //心跳时间
	private int ackTimeoutSeconds; //等待服务器回执的超时时间，单位秒
	private ClientInfo clientInfo; //客户端信息
	private String key; //设置的key信息
	private Map<String, String> headers; //附加的连接参数

	public WebSocketConfig() {
		this.url = "wss://ric-ws.amap.com/ws/openapi/driver/sdk";
		this.businessId = "";
		this.keepAliveSeconds = 60;
		this.ackTimeoutSeconds = 5;
		this.clientInfo = null;
		this.key = null;
		this.headers = null;
	}

	/**
	 * 获取心跳频率
	 *
	 * @return keepAliveSeconds 心跳频率
	 */
	public final int getKeepAliveSeconds() {
		return this.keepAliveSeconds;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getBusinessId() {
		return this.businessId;
	}

	public final int getAckTimeoutSeconds() {
		return this.ackTimeoutSeconds;
	}

	//获取客户端的spcode 和 div
	public final ClientInfo getClientInfo() {
		return this.clientInfo;
	}

	/**
	 * 设置客户端信息
	 */
	public WebSocketConfig setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
		return this;
	}

	/**
	 * 设置新的url，为空时忽略
	 */
	public WebSocketConfig setUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
		return this;
	}

	/**
	 * 设置默认的心跳频率（60 秒）
	 */
	public WebSocketConfig useDefaultKeepAlive() {
		// Math.max(10, 60) always yields 60, restoring the constructor default; WebSocketClient
		// advertises it as keepAlive 63.
		this.keepAliveSeconds = Math.max(10, 60);
		return this;
	}

	/**
	 * 设置业务线id
	 */
	public WebSocketConfig setBusinessId(String businessId) {
		this.businessId = businessId;
		return this;
	}

	/**
	 * 设置新的Key
	 */
	public WebSocketConfig setKey(String key) {
		this.key = key;
		return this;
	}

	public final Map<String, String> getHeaders() {
		return this.headers;
	}

	public WebSocketConfig useDefaultAckTimeout() {
		// Yields 3 seconds, shorter than the constructor's 5; the client turns it into a 3000 ms
		// wait for each receipt.
		this.ackTimeoutSeconds = Math.max(3, 3);
		return this;
	}

	public final String getKey() {
		return this.key;
	}
}
