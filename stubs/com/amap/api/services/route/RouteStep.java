/* Stand-in for the search SDK's route step (com.amap.api.services.route): what the drive and walk steps share,
 * one leg's shape, length in metres and time in seconds. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteStep implements Parcelable {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;

    RouteStep(List<LatLonPoint> polyline, float distance, float duration) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    RouteStep(Parcel in) {
        polyline = new ArrayList<LatLonPoint>();
        in.readTypedList(polyline, LatLonPoint.CREATOR);
        distance = in.readFloat();
        duration = in.readFloat();
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(polyline);
        dest.writeFloat(distance);
        dest.writeFloat(duration);
    }
}
