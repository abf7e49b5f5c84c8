/* Stand-in for the search SDK's traffic piece of a drive step (com.amap.api.services.route): a stretch of
 * the step and its traffic status. There is no traffic data here, so the status is always "未知" (unknown). */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class TMC implements Parcelable {
    public static final String STATUS_UNKNOWN = "未知";

    private final int distance;
    private final String status;
    private final List<LatLonPoint> polyline;

    TMC(int distance, String status, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.status = status;
        this.polyline = polyline;
    }

    public int getDistance() {
        return distance;
    }

    public String getStatus() {
        return status;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeString(status);
        dest.writeTypedList(polyline);
    }

    public static final Creator<TMC> CREATOR = new Creator<TMC>() {
        @Override
        public TMC createFromParcel(Parcel in) {
            int distance = in.readInt();
            String status = in.readString();
            List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();
            in.readTypedList(polyline, LatLonPoint.CREATOR);
            return new TMC(distance, status, polyline);
        }

        @Override
        public TMC[] newArray(int size) {
            return new TMC[size];
        }
    };
}
