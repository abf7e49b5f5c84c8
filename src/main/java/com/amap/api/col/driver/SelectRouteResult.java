/*
 * Holds the parsed code, message and optional chosen route, and can pass all three through a
 * Parcel. The field order is the same in the Parcel constructor and in writeToParcel.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/** Answer to the query of the passenger's chosen route (message 3001); code 0 or 10000 is success. */
public class SelectRouteResult implements Parcelable {
    public int code;
    public String message;
    public RouteSelection selection;

    public SelectRouteResult() {
    }

    protected SelectRouteResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // The read order must match the writes below. Because selection is written with
        // writeParcelable, a null selection reads back as null.
        selection = in.readParcelable(RouteSelection.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeParcelable(selection, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<SelectRouteResult> CREATOR = new Creator<SelectRouteResult>() {
        @Override
        public SelectRouteResult createFromParcel(Parcel in) {
            return new SelectRouteResult(in);
        }

        @Override
        public SelectRouteResult[] newArray(int size) {
            return new SelectRouteResult[size];
        }
    };
}
