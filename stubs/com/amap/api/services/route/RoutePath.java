/* Stand-in for the search SDK's route path (com.amap.api.services.route): what the drive and walk paths share,
 * their steps, total length in metres and time in seconds. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class RoutePath<S extends RouteStep> implements Parcelable {
    private final List<S> steps;
    private float distance;
    private float duration;

    RoutePath(List<S> steps) {
        this.steps = steps;
        for (S step : steps) {
            distance += step.getDistance();
            duration += step.getDuration();
        }
    }

    RoutePath(Parcel in, Creator<S> stepCreator) {
        this(readSteps(in, stepCreator));
    }

    private static <S> List<S> readSteps(Parcel in, Creator<S> stepCreator) {
        List<S> steps = new ArrayList<S>();
        in.readTypedList(steps, stepCreator);
        return steps;
    }

    public List<S> getSteps() {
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
}
