/*
 * Keeps one websocket long connection per order for uploading positions. A background
 * HandlerThread is used only to schedule reconnects. The constructor builds the config (URL, order
 * id as business id, key) and starts connecting, and the callback then updates the volatile
 * connecting and connected flags that isConnected and sendMessage read. Replies with bizType 201
 * or 202 are validated and parsed into an error code that is handed to UploadCallback, and a
 * failed ack for those types drops the connection. A close with code 4100 schedules a retry after
 * 60 seconds, and the fifth consecutive such close stops retrying.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;

import org.json.JSONObject;

public final class SCTXWebSocketClient {

	private boolean isDriver = false;
	
	/**
	 * This flag is static, so clearing it affects every instance. After that, the next isConnected
	 * or sendMessage call releases the instance.
	 */
	public static boolean longConnectionEnabled = true;//是否使用长连接
	/**
	 * Counts consecutive closes with code 4100. It is reset to 0 whenever a 201 or 202 reply
	 * arrives.
	 */
	private volatile int failCount = 0;//长连接连续失败次数，达到五次后不再使用长连接上传
	/**
	 * Written from the socket callbacks and read by callers and the handler thread, hence
	 * volatile.
	 */
	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	private volatile boolean active = false;
	
	private WebSocketThread thread = null;
	private WebSocketHandler handler = null;
	
	private OrderProperty orderProperty = null;
	private String orderId = "";
	
	private Context context;
	private UploadCallback listener = null;
	private WebSocketClient socketClient = null;
	
	/**
	 * Ensures the "long connection disabled" warning from isConnected is logged once per instance,
	 * although release still runs on every call.
	 */
	private boolean warned = false;
	
	private WebSocketCallback socketListener = new WebSocketCallback() {
		
		@Override
		public void onOpen() {
			TxLogger.info(isDriver, orderId, "websocket 连接成功！！");
			connecting = false;
			connected = true;
		}
		
		@Override
		public void onMessage(WebSocketMessage message) {
			TxLogger.info(isDriver, orderId, "使用长连接发送消息成功！！bizType："+message.getBizType()
					+", messageId: "+message.getMessageId()
					+", content: "+message.getContent());
			int bizType = message.getBizType();
			String content = message.getContent();
			switch (bizType) {
			case 201:
			case 202:
				// A reply of either upload type proves the connection works, so the consecutive
				// failure count starts over.
				failCount = 0;
				if (!TextUtils.isEmpty(content)) {
					// The validation path depends on the role, so drivers and passengers are
					// checked against different upload paths.
					String path = "ws/upload/driverPosition";
					if (!isDriver) {
						path = "ws/upload/passengerPosition";
					}
					// Code 1000 and its detail text are used if the content has no errcode. Codes
					// 0 and 10000 only skip the warning log. The finally block reports whatever
					// code was reached to the listener, even when parsing throws.
					int errCode = 1000;
					String errMsg = SCTXConfig.getErrorDetail(errCode);
					String errDetail = SCTXConfig.getErrorDetail(errCode);
					try {
						ResponseValidator.validate(context, content, path, isDriver);
						JSONObject jb = new JSONObject(content);
						if (jb.has("errcode")) {
							errCode = jb.optInt("errcode");
							errMsg = jb.optString("errmsg");
							if (jb.has("errdetail")) {
								errDetail = jb.optString("errdetail");
							}
							if (errCode != 0 && errCode != 10000) {
								TxLogger.warn(isDriver, orderId, "通过WS上传位置信息失败！info："+jb.toString());
							}
						}
					} catch (AuthException e) {
						// On an authentication failure the detail is used as both the message and
						// the detail.
						errCode = e.getErrorCode();
						errDetail = e.getErrorDetail();
						errMsg = errDetail;
						TxLogger.error(isDriver, orderId, "通过WS上传位置信息，鉴权失败！"
								+ "errorCode: "+e.getErrorCode()
								+", detail: "+e.getErrorDetail());
					} catch (Throwable e) {
						TxLogger.exception(isDriver, orderId, "SCTXWebSocketClient",
								"processUploadPositionResult", "解析通过WS返回的tsapi信息异常！", e);
					} finally {
						if (listener != null) {
							listener.onUploadResult(errCode, errMsg, errDetail);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onAck(int errorCode, WebSocketMessage message) {
			int bizType = message.getBizType();
			TxLogger.info(isDriver, orderId, "使用长连接发送消息失败！！bizType："+bizType
					+", messageId: "+message.getMessageId()
					+", errorCode: "+errorCode);
			switch (bizType) {
			case 201:
			case 202:
				// The disconnect is sent only while connected, but both flags are cleared either
				// way, so sendMessage returns false until a reconnect succeeds.
				if (socketClient != null && connected) {
					socketClient.disconnect("upload position info failed.");
				}
				connected = false;
				connecting = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onClose(int code) {
			connecting = false;
			connected = false;
			// Only code 4100 counts toward retries, and after release the handler is null, so no
			// retry is scheduled. Removing pending retries first keeps at most one queued. For
			// example, the fourth consecutive close sets failCount to 4 and schedules a retry,
			// while the fifth sets it to 5 and only logs.
			if (code == 4100 && handler != null) {
				handler.removeMessages(1);
				failCount++;
				if (failCount < 5) {
					handler.sendEmptyMessageDelayed(1, 60000);
				} else {
					TxLogger.error(isDriver, orderId, "websocket 上传位置连续失败 "+failCount+" 次，不再使用长链接");
				}
			}
		}

		@Override
		public void onError(Exception e) {
			connecting = false;
			connected = false;
			TxLogger.warn(isDriver, orderId, "websocket 发生异常："+e.getMessage());
		}
	};
	
	public SCTXWebSocketClient(Context context, UploadCallback listener, OrderProperty property, boolean isDriver) {
		// Each early return leaves the thread, handler and socketClient null. sendMessage then
		// returns false, and release has nothing to stop.
		if (context == null) {
			TxLogger.error(isDriver, "", "SCTXWebSocketClient<init>异常！context为空！！");
			return;
		}
		if (property == null) {
			TxLogger.error(isDriver, "", "SCTXWebSocketClient<init>异常！订单信息为空！！");
			return;
		}
		orderProperty = property;
		orderId = orderProperty.getOrderId();
		// When long connections are disabled, the order id is kept for logging but no thread or
		// socket is created.
		if (!longConnectionEnabled) {
			TxLogger.warn(isDriver, orderId, "websocket 当前设置为不使用长链接上传位置，不进行初始化！");
			return;
		}
		this.isDriver = isDriver;
		this.listener = listener;
		this.context = context.getApplicationContext();
		
		//启动worker线程
		thread = new WebSocketThread("SCTXWebSocketThread");
		thread.start();
		// getLooper blocks until the started thread has prepared its looper, so the handler can be
		// attached right away.
		handler = new WebSocketHandler(thread.getLooper());
		
		//配置websocket
		String url = new WebSocketConfig().getUrl();
		// Debug builds replace the configured URL with the debug one.
		if (BuildConfig.debugMode) {
			url = BuildConfig.debugWebSocketUrl;
		}
		TxLogger.debug("使用websocket服务地址："+url);
		WebSocketConfig clientConfig = new WebSocketConfig();
		clientConfig.setUrl(url);
		clientConfig.setBusinessId(orderId);
		clientConfig.useDefaultAckTimeout();
		clientConfig.useDefaultKeepAlive();
		clientConfig.setClientInfo(CommonUtils.getClientInfo());
		
		// A non-empty test key takes precedence over the application's API key.
		if (!TextUtils.isEmpty(BuildConfig.testKey)) {
			clientConfig.setKey(BuildConfig.testKey);
			TxLogger.warn(this.isDriver, orderId, "websocket 使用测试key: "+BuildConfig.testKey);
		} else {
			clientConfig.setKey(ApiKeyProvider.getKey(this.context));
		}
		
		//创建socketClient
		socketClient = new WebSocketClient(this.context, clientConfig);
		socketClient.addListener(socketListener);
		if (socketClient != null) {
			if (TxLogger.verbose) {
				TxLogger.debug("开始建立websocket连接", this.isDriver);
			}
			socketClient.connect();
			connecting = true;
		}
	}

	public final boolean isConnected() {
		// While disabled, every call releases the instance and reports not connected.
		if (!longConnectionEnabled) {
			if (!warned) {
				TxLogger.warn(isDriver, orderId, "websocket 当前设置为不使用长链接上传位置！");
				warned = true;
			}
			release();
			return false;
		}
		return connected;
	}

	public final boolean sendMessage(int bizType, String content) {
		if (!longConnectionEnabled) {
			TxLogger.warn(isDriver, orderId, "websocket 当前设置为不使用长链接上传位置, 无法发送消息！");
			release();
			return false;
		}
		// The checks run from cheapest to the client's own readiness, and each failure returns
		// false without sending.
		if (!connected || socketClient == null) {
			return false;
		}
		if (!socketClient.isReady()) {
			TxLogger.warn(isDriver, orderId, "长连接不可用，暂时无法发送消息");
			return false;
		}
		String messageId = socketClient.send(bizType, content);
		// An empty message id means the client did not accept the message, and it is reported as
		// not sent.
		if (TextUtils.isEmpty(messageId)) {
			TxLogger.warn(isDriver, orderId, "使用长连接发送消息，返回的messageId为空");
			return false;
		}
		TxLogger.info(isDriver, orderId, "使用长连接发送消息，bizType："+bizType
				+", messageId: "+messageId
				+", content: "+content);
		return true;
	}
	
	/**
	 * Each reference is nulled after it is stopped, so repeated calls do nothing further. Once the
	 * handler is gone, onClose can no longer schedule reconnects.
	 */
	public final void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (thread != null) {
			thread.quit();
			thread = null;
		}
		if (socketClient != null) {
			socketClient.destroy();
		}
		socketClient = null;
		connecting = false;
		connected = false;
	}
	
	//处理线程
	final class WebSocketThread extends HandlerThread {
	
		WebSocketThread(String name) {
		    super(name);
		}
		
		/**
		 * An exception escaping looper preparation is printed instead of propagating out of the
		 * thread.
		 */
		@Override
		protected final void onLooperPrepared() {
		    try {
		    	super.onLooperPrepared();
		    } catch (Throwable ex) {
		    	ex.printStackTrace();
		    }
		}
		
		/**
		 * Likewise, a Throwable escaping the message loop is printed and the thread ends.
		 */
		@Override
		public final void run() {
		    try {
		    	super.run();
		    } catch (Throwable ex) {
		    	ex.printStackTrace();
		    }
		}
	}
	
	//处理消息
	final class WebSocketHandler extends Handler {
		
		WebSocketHandler(Looper looper) {
		    super(looper);
		}
		
		@Override
		public final void handleMessage(Message msg) {
		    // Message 1 is the only one used: a retry scheduled by onClose. The reconnect starts
		    // only when the client is neither connecting nor connected, so a retry that arrives
		    // after another connect has begun does nothing.
		    switch (msg.what) {
			case 1:
				if (socketClient != null) {
					if (!connecting && !connected) {
						TxLogger.info(isDriver, orderId, "retry connect to websocket server...");
						socketClient.reconnect();
						connecting = true;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Receives the code, message and detail for each 201 or 202 reply with non-empty content.
	 */
	public interface UploadCallback {
		void onUploadResult(int errorCode, String errorMessage, String errorDetail);
	}
}
