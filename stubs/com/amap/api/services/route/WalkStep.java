/* Stand-in for the search SDK's walk step (com.amap.api.services.route): one leg of a walk path, its shape,
 * length in metres and time in seconds. */
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep extends RouteStep {
    WalkStep(List<LatLonPoint> polyline, float distance, float duration) {
        super(polyline, distance, duration);
    }

    private WalkStep(Parcel in) {
        super(in);
    }

    public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
        @Override
        public WalkStep createFromParcel(Parcel in) {
            return new WalkStep(in);
        }

        @Override
        public WalkStep[] newArray(int size) {
            return new WalkStep[size];
        }
    };
}
