/*
 * Carries a request's result code, message and detail across an Android Parcel so it can ride in a
 * handler message; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/** Code, message and detail of a finished request, handed to the handler in a message. */
public class ErrorParcel implements Parcelable {
    public int code;
    public String message;
    public String detail;

    public ErrorParcel() {
    }

    /**
     * Reads in the order writeToParcel writes: one int, then two strings.
     */
    protected ErrorParcel(Parcel in) {
        code = in.readInt();
        message = in.readString();
        detail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<ErrorParcel> CREATOR = new Creator<ErrorParcel>() {
        @Override
        public ErrorParcel createFromParcel(Parcel in) {
            return new ErrorParcel(in);
        }

        @Override
        public ErrorParcel[] newArray(int size) {
            return new ErrorParcel[size];
        }
    };
}
