/*
 * Carries one LatLng across a Parcel; the position is the only state it holds.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/** The passenger's reported position. */
public class RouteResult implements Parcelable {
    public LatLng location;

    public RouteResult() {
    }

    /**
     * Passing LatLng's class loader lets readParcelable find its CREATOR. A null location written
     * by writeToParcel reads back as null.
     */
    protected RouteResult(Parcel in) {
        location = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<RouteResult> CREATOR = new Creator<RouteResult>() {
        @Override
        public RouteResult createFromParcel(Parcel in) {
            return new RouteResult(in);
        }

        @Override
        public RouteResult[] newArray(int size) {
            return new RouteResult[size];
        }
    };
}
