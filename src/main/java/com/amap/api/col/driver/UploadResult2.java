/*
 * Parcelable reply of a track upload, written and read as the int code, then the message, then the
 * detail. The Parcel constructor must keep the same order as writeToParcel.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/** Result of a track upload (messages 3002/3003): code 0 is success. */
public class UploadResult2 implements Parcelable {
    public int resultCode;
    public String resultMessage;
    public String resultDetail;

    public UploadResult2() {
    }

    protected UploadResult2(Parcel in) {
        // The code is read first because writeToParcel writes it first; reordering either side
        // would mix up the two strings and the int.
        resultCode = in.readInt();
        resultMessage = in.readString();
        resultDetail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(resultMessage);
        dest.writeString(resultDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadResult2> CREATOR = new Creator<UploadResult2>() {
        @Override
        public UploadResult2 createFromParcel(Parcel in) {
            return new UploadResult2(in);
        }

        @Override
        public UploadResult2[] newArray(int size) {
            return new UploadResult2[size];
        }
    };
}
