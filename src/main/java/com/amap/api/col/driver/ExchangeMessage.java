/*
 * Holds one message exchanged between driver and passenger: the sender's app name, user id, user
 * type and SDK type, the order it belongs to, the msgType, reliable and receiver codes, and its
 * data as a string. It crosses component boundaries as a Parcelable.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/** A message passed between driver and passenger through the exchange endpoint. */
public class ExchangeMessage implements Parcelable {
    public String appName;
    public String userId;
    public String orderId;
    public String sdkType;
    public int userType;
    public int msgType;
    public int reliable;
    public int receiver;
    public String data;

    public ExchangeMessage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four strings, four ints,
     * then data; reordering only one side shifts every later field.
     */
    protected ExchangeMessage(Parcel in) {
        appName = in.readString();
        userId = in.readString();
        orderId = in.readString();
        sdkType = in.readString();
        userType = in.readInt();
        msgType = in.readInt();
        reliable = in.readInt();
        receiver = in.readInt();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(userId);
        dest.writeString(orderId);
        dest.writeString(sdkType);
        dest.writeInt(userType);
        dest.writeInt(msgType);
        dest.writeInt(reliable);
        dest.writeInt(receiver);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Parcelable uses to rebuild messages and arrays.
     */
    public static final Creator<ExchangeMessage> CREATOR = new Creator<ExchangeMessage>() {
        @Override
        public ExchangeMessage createFromParcel(Parcel in) {
            return new ExchangeMessage(in);
        }

        @Override
        public ExchangeMessage[] newArray(int size) {
            return new ExchangeMessage[size];
        }
    };
}
