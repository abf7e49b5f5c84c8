/*
 * One push message as a Parcelable: the header fields timestamp, msgType, msgId and app, plus a
 * dataType code and a Parcelable payload whose concrete class depends on that code, as
 * PushMessageParser sets it.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息，载荷按 dataType 区分
 */
public final class PushMessage implements Parcelable {

    private long timestamp;
    private String msgType;
    private String msgId;
    private String app;
    /**
     * Defaults to "0_1", so a message whose type is never set reports that code.
     */
    private String dataType = "0_1";
    private Parcelable payload;

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public PushMessage() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both methods in step.
     */
    protected PushMessage(Parcel in) {
        timestamp = in.readLong();
        msgType = in.readString();
        msgId = in.readString();
        app = in.readString();
        dataType = in.readString();
        // The payload is rebuilt with this class's loader, so its concrete type must be loadable
        // from it.
        payload = in.readParcelable(PushMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(msgType);
        dest.writeString(msgId);
        dest.writeString(app);
        dest.writeString(dataType);
        dest.writeParcelable(payload, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Parcelable getPayload() {
        return payload;
    }

    public void setPayload(Parcelable payload) {
        this.payload = payload;
    }
}
