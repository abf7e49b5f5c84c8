/*
 * Carries one vehicle position upload between components as an Android Parcelable. The Parcel
 * constructor and writeToParcel handle the fields in one fixed order: msgId, type, time, key, then
 * vehicles. The two must change together, because a mismatch shifts every later field. Android
 * rebuilds instances through CREATOR, which calls that constructor.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Body of a vehicle position upload: message id, type, time, key and the vehicles. */
public class UploadBody implements Parcelable {
    public String msgId;
    public String type;
    public long time;
    public String key;
    public List<VehicleInfo2> vehicles;

    public UploadBody() {
    }

    protected UploadBody(Parcel in) {
        msgId = in.readString();
        type = in.readString();
        time = in.readLong();
        key = in.readString();
        // The list is created here before readTypedList fills it, so an unparcelled body always
        // holds a non-null vehicles list.
        vehicles = new ArrayList<VehicleInfo2>();
        in.readTypedList(vehicles, VehicleInfo2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(type);
        dest.writeLong(time);
        dest.writeString(key);
        dest.writeTypedList(vehicles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadBody> CREATOR = new Creator<UploadBody>() {
        @Override
        public UploadBody createFromParcel(Parcel in) {
            return new UploadBody(in);
        }

        @Override
        public UploadBody[] newArray(int size) {
            return new UploadBody[size];
        }
    };
}
