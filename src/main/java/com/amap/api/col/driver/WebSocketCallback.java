package com.amap.api.col.driver;

/**
 * WebSocket接口回调
 */
public interface WebSocketCallback {
	/**
	 * WebSocket 已经打开了连接，这时候可以发送业务消息了
	 */
	void onOpen();

	/**
	 * 连接断开
	 *
	 * @param code 断开连接的状态码
	 */
	void onClose(int code);

	/**
	 * 收到Ack确认信息
	 *
	 * @param type    0 服务器回执失败 1 业务消息回执失败 2 Ack超时
	 * @param message 相应消息类
	 */
	void onAck(int type, WebSocketMessage message);

	/**
	 * 收到业务消息的成功回执
	 *
	 * @param message 业务消息类
	 */
	void onMessage(WebSocketMessage message);

	/**
	 * 错误消息
	 *
	 * @param throwable 异常对象
	 */
	void onError(Exception throwable);
}
