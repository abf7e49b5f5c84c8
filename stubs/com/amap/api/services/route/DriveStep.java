/* Stand-in for the search SDK's drive step (com.amap.api.services.route): one leg of a drive path, its
 * shape, length in metres, time in seconds and traffic pieces. */
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep extends RouteStep {
    private final List<TMC> tmcs;

    DriveStep(List<LatLonPoint> polyline, float distance, float duration, List<TMC> tmcs) {
        super(polyline, distance, duration);
        this.tmcs = tmcs;
    }

    private DriveStep(Parcel in) {
        super(in);
        tmcs = new ArrayList<TMC>();
        in.readTypedList(tmcs, TMC.CREATOR);
    }

    public List<TMC> getTMCs() {
        return tmcs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(tmcs);
    }

    public static final Creator<DriveStep> CREATOR = new Creator<DriveStep>() {
        @Override
        public DriveStep createFromParcel(Parcel in) {
            return new DriveStep(in);
        }

        @Override
        public DriveStep[] newArray(int size) {
            return new DriveStep[size];
        }
    };
}
