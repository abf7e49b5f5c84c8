/*
 * Carries one message's bizType, messageId, rpcId and content to WebSocketCallback listeners and
 * between processes as a Parcel. The setters are protected and the class is final, so only code in
 * this package fills it, as WebSocketClient does from server JSON or from a message it sent.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WebSocket接收到的业务消息
 */
public final class WebSocketMessage implements Parcelable {
	private int bizType;
	private String messageId;
	private String rpcId;
	private String content;

	protected WebSocketMessage(Parcel in) {
		// Reads in the same order writeToParcel writes: an int, then messageId, rpcId and content;
		// the two must change together.
		this.bizType = in.readInt();
		this.messageId = in.readString();
		this.rpcId = in.readString();
		this.content = in.readString();
	}

	public final int getBizType() {
		return this.bizType;
	}

	protected final void setBizType(int bizType) {
		this.bizType = bizType;
	}

	protected final void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public final String getMessageId() {
		return this.messageId;
	}

	protected final void setRpcId(String rpcId) {
		this.rpcId = rpcId;
	}

	public final String getContent() {
		return this.content;
	}

	protected final void setContent(String content) {
		this.content = content;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.bizType);
		dest.writeString(this.messageId);
		dest.writeString(this.rpcId);
		dest.writeString(this.content);
	}

	public WebSocketMessage() {
	}

	public static final Parcelable.Creator<WebSocketMessage> CREATOR = new Parcelable.Creator() {
		@Override
		public final Object createFromParcel(Parcel in) {
			return new WebSocketMessage(in); //安卓的反序列化是用的单独的这个构造方法
		}

		@Override
		public final Object[] newArray(int size) {
			return new WebSocketMessage[size];
		}
	};
}
