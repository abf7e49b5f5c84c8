/* Stand-in for the search SDK's drive step (com.amap.api.services.route): one leg of a drive path, its
 * shape, length in metres, time in seconds and traffic pieces. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep implements Parcelable {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;
    private final List<TMC> tmcs;

    DriveStep(List<LatLonPoint> polyline, float distance, float duration, List<TMC> tmcs) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
        this.tmcs = tmcs;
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

    public List<TMC> getTMCs() {
        return tmcs;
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
        dest.writeTypedList(tmcs);
    }

    public static final Creator<DriveStep> CREATOR = new Creator<DriveStep>() {
        @Override
        public DriveStep createFromParcel(Parcel in) {
            List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();
            in.readTypedList(polyline, LatLonPoint.CREATOR);
            float distance = in.readFloat();
            float duration = in.readFloat();
            List<TMC> tmcs = new ArrayList<TMC>();
            in.readTypedList(tmcs, TMC.CREATOR);
            return new DriveStep(polyline, distance, duration, tmcs);
        }

        @Override
        public DriveStep[] newArray(int size) {
            return new DriveStep[size];
        }
    };
}
