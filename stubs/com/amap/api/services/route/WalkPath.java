/* Stand-in for the search SDK's walk path (com.amap.api.services.route): its steps, total length in metres and time in seconds. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WalkPath implements Parcelable {
    private final List<WalkStep> steps;
    private float distance;
    private float duration;

    WalkPath(List<WalkStep> steps) {
        this.steps = steps;
        for (WalkStep step : steps) {
            distance += step.getDistance();
            duration += step.getDuration();
        }
    }

    public List<WalkStep> getSteps() {
        return steps;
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
        dest.writeTypedList(steps);
    }

    public static final Creator<WalkPath> CREATOR = new Creator<WalkPath>() {
        @Override
        public WalkPath createFromParcel(Parcel in) {
            List<WalkStep> steps = new ArrayList<WalkStep>();
            in.readTypedList(steps, WalkStep.CREATOR);
            return new WalkPath(steps);
        }

        @Override
        public WalkPath[] newArray(int size) {
            return new WalkPath[size];
        }
    };
}
