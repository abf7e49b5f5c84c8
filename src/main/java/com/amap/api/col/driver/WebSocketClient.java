/*
 * Keeps one WebSocket session to a server: it builds a signed connection URL, authenticates by
 * sending a bizType 101 xinfo message, then sends business messages one at a time, each waiting
 * for a server receipt before the next is allowed. Delayed work runs on a private HandlerThread
 * through WebSocketHandler, keyed by what: 1 reconnect, 2 xinfo receipt timeout, 3 business
 * receipt timeout, 4 requested disconnect. Transport callbacks and handler share the volatile
 * connected/connecting/authenticated/ready flags. Closes with codes outside 4100–4999 trigger
 * reconnects with a doubling delay, and listeners hear every outcome through WebSocketCallback.
 */
package com.amap.api.col.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 主要处理 Websocket 的逻辑
 */
public final class WebSocketClient {

	private Context context;
	private WorkerThread workerThread;
	/**
	 * Set to null by destroy; every scheduling call checks for null, so callbacks arriving after
	 * destroy schedule nothing.
	 */
	private WebSocketHandler handler;
	/**
	 * Created once by connect and reused for every reconnect until destroy clears it.
	 */
	private WebSocketTransport transport;

	private volatile boolean connected; // 是否已经连接了服务器
	private volatile boolean connecting; //表示是否正在连接服务器
	private volatile boolean authenticated; //是否通过权限认证
	private volatile boolean ready; //是否允许发送消息，如果服务器没有ACK上一条消息，则为false

	/**
	 * Reset to 1000 after a successful xinfo receipt and whenever connect restarts an idle
	 * transport.
	 */
	private long lengthOf1 = 1000L; //标识重连的时间，随着重连次数翻倍递增，最大1分钟
	private volatile boolean reconnectEnabled; //是否允许重连

	/**
	 * Null until the first addListener; every notification loop checks for null first.
	 */
	private List<WebSocketCallback> listeners; //回调列表
	private WebSocketConfig config; //配置信息
	private String businessId; //业务id
	private ClientInfo clientInfo; //客户端信息
	/**
	 * Also bounds the wait for the xinfo receipt in uploadXINFO.
	 */
	private long ackTimeout; //发送一条消息后，接收ACK的超时时间，单位毫秒，默认5000，5秒

	/**
	 * Registered lazily on the first open and unregistered in destroy.
	 */
	private BroadcastReceiver netReceiver;  //网络广播状态

	public WebSocketClient(Context context, WebSocketConfig config) {
		this.listeners = null;
		this.context = null;
		this.workerThread = null;
		this.handler = null;
		this.transport = null;
		this.connected = false;
		this.connecting = false;
		this.authenticated = false;
		// ready starts true so the first send after authentication is not blocked.
		this.ready = true;
		this.reconnectEnabled = true;
		this.config = null;
		this.businessId = null;
		this.clientInfo = null;
		this.netReceiver = null;
		if (context == null) {
			ErrorReporter2.reportError(null, null, null);
		}
		this.context = context.getApplicationContext();
		this.workerThread = new WorkerThread("aMapWebSocketClientAction");
		// The thread must be started before getLooper is called, because getLooper waits until the
		// started thread has prepared its looper, which the handler below needs.
		this.workerThread.start();
		this.handler = new WebSocketHandler(this.workerThread.getLooper());
		this.config = config;
		this.clientInfo = this.config.getClientInfo();
		this.businessId = config.getBusinessId();
		this.ackTimeout = this.config.getAckTimeoutSeconds() * 1000;
	}

	/**
	 * 获取建立连接需要的参数 ， 编码
	 */
	private static String buildQueryString(Map<String, String> params) {
		// Joins entries as key=value with '&', URL-encoding both sides and turning null values
		// into empty strings, e.g. {div=1.0.0, note=a b} gives div=1.0.0&note=a+b, with pair order
		// following the HashMap's iteration. On any failure it reports and returns null.
		String encodeQueryString = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key));
				sb.append("=");
				sb.append(URLEncoder.encode(value));
			}
			encodeQueryString = sb.toString();
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "getEncodeQueryString");
		}
		return encodeQueryString;
	}

	/**
	 * 向服务器发送一条 msgType 为 1 的消息
	 */
	private void sendMessage(int type, String messageId, String content) throws Throwable {
		// Wraps content as JSON with msgType fixed at 1 and the caller's bizType and messageId;
		// errors from building or sending are reported here and do not reach the caller.
		try {
			JSONObject json = new JSONObject();

			json.put("bizType", type);
			json.put("msgType", 1);
			json.put("messageId", messageId);
			json.put("content", content);
			new StringBuilder("websocket 发送消息给服务端：").append(json.toString());
			ErrorReporter2.logEntry();

			this.transport.send(json.toString());
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "sendMsg2Server");
		}
	}

	/**
	 * 处理ws链接建立，发送xinfo信息返回的服务器确认信息
	 */
	private void processServerAck(JSONObject json) {
		try {
			int bizType = json.optInt("bizType", -1);
			int msgType = json.optInt("msgType", -1); // 4
			int statusCode = json.optInt("statusCode", -1);//服务器返回的 状态码
			String messageId = json.optString("messageId", "");//服务器返回的 ID
			String content = json.optString("content", "");//服务器返回的 具体的字符串
			// A bizType 101 receipt settles authentication: the pending xinfo timeout (what 2) is
			// cancelled first, then status 200 marks the session authenticated, resets the backoff
			// and fires onOpen, while any other status closes the socket with 4000, which lies
			// outside 4100–4999 so a reconnect follows.
			if (bizType == 101) { //处理连接后，发送xinfo消息的响应 bizType 是 101
				if (this.handler != null) {
					this.handler.removeMessages(2);
				}
				"websocket 收到上传xinfo的回执消息, statusCode:".concat(String.valueOf(statusCode));
				ErrorReporter2.logEntry();
				if (statusCode == 200) {
					this.authenticated = true; //是否通过权限认证
					this.lengthOf1 = 1000L;
					//本地回掉 ， 上传业务端 表示链接成功
					if (this.listeners != null) {
						for (WebSocketCallback callback : this.listeners) {
							callback.onOpen();
						}
					}
				} else {
					ErrorReporter2.logExit();
					disconnectOnUploadFailure();
				}
			} else {
				// For other bizTypes only a non-200 status matters: listeners get onAck(0, ...),
				// ready is restored and the business timeout (what 3) cancelled; a 200 receipt
				// here changes nothing.
				if (statusCode != 200) {
					if (this.listeners != null) {
						WebSocketMessage webSocketMessage = parseMessage(json);
						for (WebSocketCallback webSocketCallback : this.listeners) {
							//业务端回掉
							webSocketCallback.onAck(0, webSocketMessage);
						}
					}
					this.ready = true;
					if (this.handler != null) {
						this.handler.removeMessages(3);
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "processServerAckMsg");
		}
	}

	/**
	 * 用于处理 连接断开的 消息
	 */
	private void sendDisconnect(int code, String reason) {
		// Cancels any pending reconnect and hands the close to the worker thread as what 4,
		// carrying the code in arg1 and the reason in obj; once destroy has cleared the handler,
		// nothing happens.
		try {
			if (this.handler != null) {
				this.handler.removeMessages(1);
				Message obtain = Message.obtain();//发送到ws的线程中处理消息
				obtain.what = 4;
				obtain.arg1 = code;
				obtain.obj = reason;
				this.handler.sendMessage(obtain);
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "sendDisconnectMsg");
		}
	}

	/**
	 * 处理后台主动给 sdk 客户端发送的消息，并回复确认
	 */
	private void processServerMessage(JSONObject json) {
		// Handles msgType 3 pushes. Only messages with a non-empty rpcId are processed: a msgType
		// 2 reply echoing the bizType and rpcId with status 200 is sent first, and listeners still
		// get onMessage if that reply fails, because its errors are caught separately. Messages
		// without an rpcId produce no callback.
		try {
			int bizType = json.optInt("bizType", -1);
			int msgType = json.optInt("msgType", -1);
			String content = json.optString("content", null);
			String rpcId = json.optString("rpcId", "");
			if (!TextUtils.isEmpty(rpcId)) {
				try {
					JSONObject resp = new JSONObject();
					resp.put("bizType", bizType);
					resp.put("msgType", 2);
					resp.put("rpcId", rpcId);
					resp.put("messageId", generateMessageId());
					resp.put("content", "");
					resp.put("statusCode", 200);//表示 收到服务器发送来的 消息
					this.transport.send(resp.toString());
				} catch (Throwable e) {
					ErrorReporter2.reportError(e, "AMapWebSocketClient", "ackReceiveMsg");
				}
				if (this.listeners != null) {
					WebSocketMessage webSocketMessage = parseMessage(json);
					for (WebSocketCallback callback : this.listeners) {
						callback.onMessage(webSocketMessage);
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "processReceiveServerMsg");
		}

	}

	private void processBusinessAck(JSONObject json) {
		// Handles msgType 5, the server's receipt for a message from send. Any receipt, whatever
		// its status, ends the wait: ready becomes true and the what 3 timeout is cancelled, so
		// that timeout does not fire for an acknowledged message. Status 200 reaches listeners as
		// onMessage, any other status as onAck(1, ...).
		try {
			int bizType = json.optInt("bizType", -1);
			int msgType = json.optInt("msgType", -1); // 5
			int statusCode = json.optInt("statusCode", -1);
			String messageId = json.optString("messageId", "");
			this.ready = true;
			if (this.handler != null) {
				this.handler.removeMessages(3);
			}
			if (statusCode != 200) {
				this.ready = true;

				if (this.handler != null) {
					this.handler.removeMessages(3);
				}
				if (this.listeners != null) {
					WebSocketMessage webSocketMessage = parseMessage(json);
					for (WebSocketCallback callback : this.listeners) {
						callback.onAck(1, webSocketMessage);
					}
				}
			} else if (this.listeners != null) {
				WebSocketMessage webSocketMessage = parseMessage(json);
				for (WebSocketCallback callback : this.listeners) {
					callback.onMessage(webSocketMessage);
				}
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "processBusinessServerAckMsg");
		}
	}

	private static WebSocketMessage parseMessage(JSONObject json) {
		// Missing fields become bizType -1 and empty strings; optString without a default returns
		// an empty string for an absent content key.
		WebSocketMessage webSocketMessage = new WebSocketMessage();
		int bizType = json.optInt("bizType", -1);
		String rpcId = json.optString("rpcId", "");
		String messageId = json.optString("messageId", "");
		String content = json.optString("content");
		webSocketMessage.setBizType(bizType);
		webSocketMessage.setMessageId(messageId);
		webSocketMessage.setRpcId(rpcId);
		webSocketMessage.setContent(content);
		return webSocketMessage;
	}

	private String generateMessageId() {
		// Prefixes the random UUID with the business id when one is set, e.g. businessId b1 gives
		// b1#<uuid>; with an empty id the bare UUID is returned.
		String messageId = UUID.randomUUID().toString();
		if (!TextUtils.isEmpty(this.businessId)) {
			messageId = this.businessId + "#" + messageId;
		}
		return messageId;
	}

	/**
	 * 注册网络状态监听，网络连通时触发重连
	 */
	private synchronized void registerNetReceiver() {
		try {
			// Registers at most one receiver; onOpen calls this on every open, and the null check
			// keeps repeated opens from stacking receivers.
			if (this.netReceiver == null) {
				IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
				this.netReceiver = new BroadcastReceiver() {
					@Override
					public final void onReceive(Context context, Intent intent) {
						if (isNetConnected() && WebSocketClient.this.handler != null) {
							// Replaces any delayed reconnect with an immediate one when
							// connectivity returns, cutting the backoff short; case 1 still checks
							// reconnectEnabled, so nothing happens after disconnect or destroy.
							WebSocketClient.this.handler.removeMessages(1);
							WebSocketClient.this.handler.sendEmptyMessage(1);
						}
					}
				};
				this.context.registerReceiver(this.netReceiver, intentFilter);
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "registNetStatusListener");
		}
	}

	private boolean isNetConnected() {
		try {
			// Returns false when there is no active network or the lookup throws.
			NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo(this.context);
			if (networkInfo != null) {
				return networkInfo.isConnected();
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "isNetConnected");
		}
		return false;
	}

	private void disconnectOnUploadFailure() {
		try {
			// Runs both when the server rejects xinfo and when its receipt times out (what 2);
			// code 4000 is below 4100, so onClose schedules a reconnect that authenticates again.
			if (this.transport != null && this.connected) {
				this.transport.close(4000, "upload xinfo failed.");
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "innerDisConnect");
		}
	}

	public final String send(int bizType, String content) {
		// Returns the generated id, or null when isReady is false, e.g. while an earlier send
		// still awaits its receipt, so the caller learns at once that nothing was sent.
		String sendId = null;
		if (isReady()) {
			try {
				sendId = this.generateMessageId();
				// The flag is cleared and the timeout set before sending, since the ACK can arrive
				// at once; a silent send failure makes the next send wait for the ACK timeout.
				this.ready = false;
				//发送延迟的超时消息  ， 如果超过这个时间没有给出响应， 则是ACK超时消息， 这时候需要取消超时时间。
				if (this.handler != null) {
					Message message = this.handler.obtainMessage();
					message.what = 3;
					WebSocketMessage ackMessage = new WebSocketMessage();
					ackMessage.setBizType(bizType);
					ackMessage.setMessageId(sendId);
					ackMessage.setContent(content);
					// The timeout carries a record of what was sent, so onAck(2, ...) can tell
					// listeners which message timed out.
					message.obj = ackMessage;
					this.handler.sendMessageDelayed(message, this.ackTimeout);
				}
				this.sendMessage(bizType, sendId, content);
			} catch (Throwable e) {
				ErrorReporter2.reportError(e, "AMapWebSocketClient", "reConnect");
				sendId = null;
			}
		}
		return sendId;
	}

	/**
	 * 连接
	 */

	public final void connect() {
		try {
			ErrorReporter2.logEntry();
			// The transport and its URL are built only on the first call; later calls skip to the
			// idle-restart check below, so config changes made afterwards do not reach the URL.
			if (this.transport == null) {

				StringBuilder append = new StringBuilder();
				String url = this.config.getUrl();
				append.append(!TextUtils.isEmpty(this.config.getUrl()) ? this.config.getUrl() : url);
				// Makes sure the query string is preceded by '?' when the configured URL does not
				// already end with one.
				if (append.charAt(append.length() - 1) != '?') {
					append.append("?");
				}
				Map<String, String> linkedHashMap = new HashMap<>();
				Map<String, String> headers = this.config.getHeaders(); //此处为 null
				if (headers != null && headers.size() > 0) {
					// Caller-supplied ts, scode and empty-named entries are dropped so they cannot
					// clash with the values computed below; the removal edits the map held by the
					// config itself.
					if (headers.containsKey("ts")) {
						headers.remove("ts");
					}
					if (headers.containsKey("scode")) {
						headers.remove("scode");
					}
					if (headers.containsKey("")) {
						headers.remove("");
					}
					linkedHashMap.putAll(headers);
				}
				// An explicit key in the config wins; otherwise the key comes from ApiKeyProvider.
				if (!TextUtils.isEmpty(this.config.getKey())) {
					linkedHashMap.put("key", this.config.getKey());
				} else {
					linkedHashMap.put("key", ApiKeyProvider.getKey(this.context));
				}
				if (this.clientInfo != null) {
					linkedHashMap.put("spcode", this.clientInfo.getSpcode());
					linkedHashMap.put("div", this.clientInfo.getDiv());
				} else {
					linkedHashMap.put("spcode", "androidWSC");
					linkedHashMap.put("div", "1.0.0");
				}
				// Advertises three seconds more than the transport's own keep-alive, e.g. 60
				// becomes 63.
				linkedHashMap.put("keepAlive", String.valueOf(this.config.getKeepAliveSeconds() + 3));
				String deviceId = NetworkUtil.getPrimaryDeviceId(this.context);
				// Tries three device id sources in turn and ends with a random UUID, which differs
				// on every connect because it is not stored.
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = NetworkUtil.getSecondaryDeviceId(this.context);
					if (TextUtils.isEmpty(deviceId)) {
						deviceId = NetworkUtil.getFallbackDeviceId(this.context);
						if (TextUtils.isEmpty(deviceId)) {
							deviceId = UUID.randomUUID().toString();
						}
					}
				}
				linkedHashMap.put("deviceid", deviceId);
				linkedHashMap.put("system", Build.VERSION.RELEASE);
				linkedHashMap.put("platform", "android");
				if (!TextUtils.isEmpty(this.config.getBusinessId())) {
					linkedHashMap.put("businessId", this.config.getBusinessId());
				}
				// The signature covers every parameter gathered so far but not ts or scode, which
				// are added only after signing; moving those puts above this line would change
				// what is signed.
				String signature = ParamSigner.sign(linkedHashMap);
				String ts = SecurityUtil.generateTs();
				String scode = SecurityUtil.buildScode(this.context, ts, signature);
				linkedHashMap.put("ts", ts);
				linkedHashMap.put("scode", scode);
				append.append(buildQueryString(linkedHashMap));
				String linkInfoStr = append.toString();
				Map<String, String> headers2 = new HashMap<>();
				headers2.put("Accept-Encoding", "gzip, deflate");
				this.transport = new WebSocketTransport(new URI(linkInfoStr), headers2) {
					@Override
					public final void onOpen() {
						try {
							ErrorReporter2.logEntry();
							WebSocketClient.this.connected = true;
							WebSocketClient.this.connecting = false;
							if (WebSocketClient.this.handler != null) {
								// Drops any reconnect still queued, since the connection is now
								// up.
								WebSocketClient.this.handler.removeMessages(1);
							}
							//监听状态
							WebSocketClient.this.registerNetReceiver();
							//上来先发送 info 包， 进行身份验证 bizType 为 101
							if (!authenticated) {
								// onClose and onError both clear authenticated, so each new
								// connection sends xinfo again.
								WebSocketClient.this.uploadXINFO();
							}
						} catch (Throwable e) {
							ErrorReporter2.reportError(e, "WebSocketClientCallBack", "onOpen");
						}
					}

					@Override
					public final void onClose(int code, String reason, boolean remote) {
						new StringBuilder("websocket onDisConnected!! code:").append(code).append(", reason: ").append(reason).append(", remote:").append(remote);
						ErrorReporter2.logExit();
						try {
							WebSocketClient.this.connected = false;
							WebSocketClient.this.connecting = false;
							WebSocketClient.this.authenticated = false;
							// ready is restored so a send after re-authentication is not blocked
							// by a message whose receipt can no longer arrive.
							WebSocketClient.this.ready = true;
							if (WebSocketClient.this.listeners != null) {
								for (WebSocketCallback callback : WebSocketClient.this.listeners) {
									callback.onClose(code);
								}
							}
							// Codes 4100–4999, such as the 4100 used by disconnect, do not
							// reconnect. The delay doubles per close and stops at 60000: 1000,
							// 2000, 4000 up to 32000, then 60000 from then on, until a successful
							// xinfo receipt resets it.
							if ((code < 4100 || code > 4999) && (WebSocketClient.this.reconnectEnabled) && (WebSocketClient.this.handler != null)) {
								WebSocketClient.this.handler.sendEmptyMessageDelayed(1, WebSocketClient.this.lengthOf1);
								if (WebSocketClient.this.lengthOf1 < 60000L) {
									WebSocketClient.this.lengthOf1 = Math.min(60000L, WebSocketClient.this.lengthOf1 * 2L);
								}

							}
						} catch (Throwable e) {
							ErrorReporter2.reportError(e, "WebSocketClientCallBack", "onClose");
						}
					}

					@Override
					public final void onError(Exception e) {
						ErrorReporter2.reportError(e, "", "");
						try {
							// Resets the same flags as onClose but schedules no reconnect itself.
							WebSocketClient.this.connected = false;
							WebSocketClient.this.connecting = false;
							WebSocketClient.this.authenticated = false;
							WebSocketClient.this.ready = true;
							if (WebSocketClient.this.listeners != null) {
								for (WebSocketCallback callback : WebSocketClient.this.listeners) {
									callback.onError(e);
								}
							}
						} catch (Throwable e1) {
							ErrorReporter2.reportError(e1, "WebSocketClientCallBack", "onError");
						}
					}

					@Override
					public final void onMessage(String message) {
						"websocket client 收到消息： ".concat(String.valueOf(message));
						ErrorReporter2.logEntry();
						try {
							JSONObject json = new JSONObject(message);
							// Frames lacking bizType or msgType are ignored; msgType 4 is a server
							// receipt, 5 a receipt for a sent business message, 3 a server push,
							// and any other value is dropped.
							if (json.has("bizType") && json.has("msgType")) {
								int bizType = json.optInt("bizType", -1);
								int msgType = json.optInt("msgType", -1);//4 表示后台服务器针对客户端上传的消息 发来的回执
								int statusCode = json.optInt("statusCode", -1); // 200 表示收到了来自客户端的数据
								if (msgType == 4) {
									//处理服务器回执
									WebSocketClient.this.processServerAck(json);
								}
								if (msgType == 5) {
									 WebSocketClient.this.processBusinessAck(json);
								}
								if (msgType == 3) {
									WebSocketClient.this.processServerMessage(json);
								}
							}
						} catch (Throwable e) {
							ErrorReporter2.reportError(e, "AMapWebSocketClient", "processWebSocketMsg");
						}
					}
				};
				if (this.transport != null) {
					this.transport.setKeepAlive(this.config.getKeepAliveSeconds());
					this.transport.setTcpNoDelay(true);
					this.transport.connect();
					// reconnectEnabled is re-armed here so a client stopped by disconnect can
					// reconnect again.
					this.connecting = true;
					this.reconnectEnabled = true;
				}
			}
			// Restarts an existing transport only when it is neither open nor mid-connect, and
			// resets the backoff to 1000 ms; right after creation connecting is already true, so
			// this does not run twice in one call.
			if (this.transport != null && !this.connecting && !this.connected) {
				this.transport.reconnect(); //进行重连
				this.connecting = true;
				this.reconnectEnabled = true;
				this.lengthOf1 = 1000L;
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "connect");
		}

	}

	//向服务器上传 xinfo
	private void uploadXINFO() {
		if (context == null) {
			ErrorReporter2.reportError(null, null, null);
		} else {
			// Sends the bizType 101 authentication payload and arms what 2 for ackTimeout;
			// processServerAck cancels it when the receipt arrives, and if it fires the socket is
			// closed with 4000.
			try {
				ErrorReporter2.logEntry();
				String msgId = this.generateMessageId();
				String signature = SecurityUtil.buildXInfo(context, false);
				this.sendMessage(101, msgId, signature);

				if (this.handler != null) {
					this.handler.sendEmptyMessageDelayed(2, this.ackTimeout);
				}
			} catch (Throwable e) {
				ErrorReporter2.reportError(e, "AMapWebSocketClient", "uploadXINFO");
			}
		}
	}

	public final void addListener(WebSocketCallback callback) {
		// Creates the list lazily and ignores a callback already present, so each listener is told
		// once per event.
		if (this.listeners == null) {
			this.listeners = new ArrayList<>();
		}
		if (!this.listeners.contains(callback)) {
			this.listeners.add(callback);
		}
	}

	/**
	 * 销毁操作
	 */
	public final void destroy() {
		try {
			// 主动断开: closed here, since the worker's queue is cleared and its thread quit below
			this.reconnectEnabled = false;
			if (this.transport != null && this.connected) {
				this.transport.close(1000, "");
			}
			if (handler != null) {
				// Clearing the queue drops pending reconnects and receipt timeouts, and nulling
				// the handler makes later transport callbacks skip any scheduling.
				this.handler.removeCallbacksAndMessages(null);
				this.handler = null;
			}
			if (workerThread != null) {
				this.workerThread.quit();
				this.workerThread = null;
			}
			if (netReceiver != null) {
				this.context.unregisterReceiver(this.netReceiver);
				this.netReceiver = null;
			}
			this.transport = null;
			if (this.listeners != null) {
				this.listeners.clear();
				this.listeners = null;
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "destroy");
		}
	}

	public final void disconnect(String reason) {
		// 4100 falls inside 4100–4999, so the resulting close never schedules a reconnect.
		sendDisconnect(4100, reason);
	}

	/**
	 * 重连的逻辑
	 */

	public final void reconnect() {
		try {
			// Unlike the restart path in connect, this keeps the current backoff delay; with no
			// transport yet it falls back to connect, which builds one.
			if (this.transport != null) {
				if (!this.connecting && !this.connected) {
					ErrorReporter2.logEntry();
					this.transport.reconnect();
					this.connecting = true;
				}
			} else {
				this.connect();
			}
		} catch (Throwable e) {
			ErrorReporter2.reportError(e, "AMapWebSocketClient", "reConnect");
		}
	}

	public final boolean isReady() {
		return this.connected && this.authenticated && (this.ready);
	}

	/**
	 * Runs on the worker thread's looper and performs the four delayed actions keyed by what.
	 */
	final class WebSocketHandler extends Handler {
		WebSocketHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message message) {
			try {
				switch (message.what) {
					case 1:
						// Skipped once disconnect or destroy has cleared reconnectEnabled.
						if (WebSocketClient.this.reconnectEnabled) {
							WebSocketClient.this.reconnect();
						}
						break;
					case 2:
						WebSocketClient.this.disconnectOnUploadFailure();//上传失败
						break;
					case 3:
						// obj is the record built in send; reaching here means no receipt arrived
						// within ackTimeout.
						WebSocketMessage webSocketMessage = (WebSocketMessage) message.obj;//发送消息后等待后台回复的ACK超时
						if (WebSocketClient.this.listeners != null) {
							for (WebSocketCallback webSocketCallback : WebSocketClient.this.listeners) {
								webSocketCallback.onAck(2, webSocketMessage);
							}
						}
						break;
					case 4:
						try {
							// Cleared first so the close below schedules no reconnect even when
							// its code is outside 4100–4999.
							WebSocketClient.this.reconnectEnabled = false;
							int code = 1000;
							String reason = "";
							if (message != null) {
								code = message.arg1;
								if (message.obj != null) {
									reason = (String) message.obj;
								}
							}
							// When connected, the transport's onClose notifies listeners; when not
							// connected no close event will come, so listeners are told directly.
							// With no transport nothing is reported.
							if (transport != null) {
								if (connected) {
									transport.close(code, reason);
								} else {
									//仍在重连过程中， 主动断开连接， 先把重连的标志设置成 false 再告诉业务端，我们断开了
									if (WebSocketClient.this.listeners != null) {
										for (WebSocketCallback listener : WebSocketClient.this.listeners) {
											listener.onClose(code);
										}
									}
								}
							}
						} catch (Throwable e) {
							ErrorReporter2.reportError(e, "AMapWebSocketClient", "doDisconnect");
						}
						break;
					default:
						break;
				}
			} catch (Throwable e) {
				ErrorReporter2.reportError(e, "AMapWebSocketClient", "handleMessage");
			}

		}
	}

	/**
	 * HandlerThread whose looper setup and run swallow any Throwable, so a failure ends the worker
	 * quietly instead of crashing the process.
	 */
	final class WorkerThread extends HandlerThread {
		WorkerThread(String name) {
			super(name);
		}

		@Override
		protected final void onLooperPrepared() {
			try {
				super.onLooperPrepared();
			} catch (Throwable e) {
			}
		}

		@Override
		public final void run() {
			try {
				super.run();
			} catch (Throwable e) {
			}
		}
	}
}
