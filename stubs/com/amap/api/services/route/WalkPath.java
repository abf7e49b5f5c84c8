/* Stand-in for the search SDK's walk path (com.amap.api.services.route): its steps, total length in metres and time in seconds. */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class WalkPath extends RoutePath<WalkStep> {
    WalkPath(List<WalkStep> steps) {
        super(steps);
    }

    private WalkPath(Parcel in) {
        super(in, WalkStep.CREATOR);
    }

    public static final Creator<WalkPath> CREATOR = new Creator<WalkPath>() {
        @Override
        public WalkPath createFromParcel(Parcel in) {
            return new WalkPath(in);
        }

        @Override
        public WalkPath[] newArray(int size) {
            return new WalkPath[size];
        }
    };
}
