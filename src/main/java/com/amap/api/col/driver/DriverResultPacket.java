/*
 * Carries the error code, message and RouteResult of the driver's passenger-position query across
 * a Parcel. The Parcel constructor must read the fields in the same order writeToParcel writes
 * them: int, then string, then parcelable. CREATOR uses that constructor to rebuild single packets
 * and arrays.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/** Answer to the driver's passenger-position query. */
public class DriverResultPacket implements Parcelable {
    public int errorCode;
    public String errorMessage;
    public RouteResult routeResult;

    public DriverResultPacket() {
    }

    protected DriverResultPacket(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        // RouteResult's class loader lets the nested parcelable be rebuilt; a null routeResult is
        // written and read back as null.
        routeResult = in.readParcelable(RouteResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeParcelable(routeResult, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    public static final Creator<DriverResultPacket> CREATOR = new Creator<DriverResultPacket>() {
        @Override
        public DriverResultPacket createFromParcel(Parcel in) {
            return new DriverResultPacket(in);
        }

        @Override
        public DriverResultPacket[] newArray(int size) {
            return new DriverResultPacket[size];
        }
    };
}
