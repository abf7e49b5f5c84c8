/*
 * Carries the outcome of one upload (message id, error code and error message) across a Parcel.
 * The three fields are written and read back in the same order.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadResult implements Parcelable {

    private String messageId;
    private int errorCode;
    private String errorMessage;

    public final void setErrorCode(int code) {
        this.errorCode = code;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(String msg) {
        this.errorMessage = msg;
    }

    public UploadResult(){

    }

    /**
     * Reads in the write order: messageId, errorCode, errorMessage.
     */
    protected UploadResult(Parcel in) {
        messageId = in.readString();
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    /**
     * CREATOR uses the raw Creator type, so its methods are declared to return Object while still
     * building UploadResult instances.
     */
    public static final Creator<UploadResult> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel in) {
            return new UploadResult(in);
        }

        public final Object[] newArray(int size) {
            return new UploadResult[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }


}
