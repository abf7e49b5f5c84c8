/*
 * Moves a code and message pair through a Parcel. The constructor reads the fields in the same
 * order that writeToParcel writes them.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/** A status code with its message (an order-state push: the state and the user it is for). */
public class StatusParcel implements Parcelable {
    public int code;
    public String message;

    public StatusParcel() {
    }

    protected StatusParcel(Parcel in) {
        code = in.readInt();
        // Swapping these reads against the int-then-string write order in writeToParcel would
        // misread the Parcel.
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatusParcel> CREATOR = new Creator<StatusParcel>() {
        @Override
        public StatusParcel createFromParcel(Parcel in) {
            return new StatusParcel(in);
        }

        @Override
        public StatusParcel[] newArray(int size) {
            return new StatusParcel[size];
        }
    };
}
