package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * One stop of the driver's route (pick-up, way point or destination; type 1 pick-up, 2 drop-off
 * of a shared-order user), with its progress: remaining and total length/time, passed/arrived
 * state and the index where its route leg ends.
 */
public class StepItem implements Parcelable {
    private LatLng position;
    private String poiId;
    private String userId;
    private int type;
    /**
     * Defaults to 0. Only state 2 counts as arrived.
     */
    private int state;
    private boolean passed;
    /**
     * Stays -1 until a route leg end is set. getStopPoint returns it unchanged.
     */
    private int endIndex = -1;
    private int remainingDistance;
    /**
     * Seconds, as the setter names it, held as a long.
     */
    private long remainingTime;
    private int totalLength;
    private long totalTime;

    public StepItem(LatLng position, String poiId, String userId, int type) {
        this.position = position;
        this.poiId = poiId;
        this.userId = userId;
        this.type = type;
    }

    /**
     * Eleven fields are read in exactly the order writeToParcel writes them. A new field must be
     * added at the same place on both sides.
     */
    protected StepItem(Parcel in) {
        position = in.readParcelable(LatLng.class.getClassLoader());
        poiId = in.readString();
        userId = in.readString();
        type = in.readInt();
        state = in.readInt();
        // The boolean travels as an int, 1 or 0.
        passed = in.readInt() != 0;
        endIndex = in.readInt();
        remainingDistance = in.readInt();
        remainingTime = in.readLong();
        totalLength = in.readInt();
        totalTime = in.readLong();
    }

    public LatLng getPosition() { return position; }
    public String getPoiId() { return poiId; }
    public String getUserId() { return userId; }
    public int getType() { return type; }
    public boolean isPassed() { return passed; }
    public void setPassed(boolean passed) { this.passed = passed; }
    public void setState(int state) { this.state = state; }
    /** State 2 means the driver has arrived at this stop. */
    public boolean isArrived() { return state == 2; }
    public void setEndIndex(int endIndex) { this.endIndex = endIndex; }
    public int getEndIndex() { return endIndex; }
    public void setRemainingDistance(int meters) { this.remainingDistance = meters; }
    public void setRemainingTime(long seconds) { this.remainingTime = seconds; }
    public void setTotalLength(int meters) { this.totalLength = meters; }
    public void setTotalTime(long seconds) { this.totalTime = seconds; }

    /** The route-leg index and position the route stops at for this item. */
    public int getStopPoint() { return endIndex; }

    /** "remaining distance (m),remaining time (s),total length (m),total time (s)". */
    public String getStopInfo() {
        // For 1200 m and 180 s left of 5000 m and 600 s, this gives "1200,180,5000,600".
        return remainingDistance + "," + remainingTime + "," + totalLength + "," + totalTime;
    }

    /** Tag set on this stop's marker, so a tapped marker can be matched to the stop. */
    public String getMarkerTag() {
        // A null userId becomes empty: type 1 with no user gives "1__" plus the formatted
        // position. Stops with the same type, user and position share a tag.
        return type + "_" + (userId == null ? "" : userId) + "_" + CommonUtils.formatLatLng(position);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeString(poiId);
        dest.writeString(userId);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(passed ? 1 : 0);
        dest.writeInt(endIndex);
        dest.writeInt(remainingDistance);
        dest.writeLong(remainingTime);
        dest.writeInt(totalLength);
        dest.writeLong(totalTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StepItem> CREATOR = new Creator<StepItem>() {
        @Override
        public StepItem createFromParcel(Parcel in) {
            return new StepItem(in);
        }

        @Override
        public StepItem[] newArray(int size) {
            return new StepItem[size];
        }
    };
}
