/* Stand-in for the search SDK's drive path (com.amap.api.services.route): its steps, total length in metres and time in seconds. */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class DrivePath extends RoutePath<DriveStep> {
    DrivePath(List<DriveStep> steps) {
        super(steps);
    }

    private DrivePath(Parcel in) {
        super(in, DriveStep.CREATOR);
    }

    public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel in) {
            return new DrivePath(in);
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };
}
