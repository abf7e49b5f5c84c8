/*
 * Holds one route-selection command: command id, route id, reply flag, data type, error code and
 * detail, and an optional passenger location. The object moves through a Parcel. writeToParcel and
 * the Parcel constructor handle the seven fields in one fixed order that must stay identical on
 * both sides. An instance made with the no-argument constructor starts with null strings, reply
 * flag 0, no location and error code -1.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class SelectPathInfo implements Parcelable {

    private String cmdId;
    private String selectRouteId;
    private int replyFlag;
    private String dataType;
    private String errorDetail;
    /**
     * May stay null. writeParcelable writes a null marker for it, and readParcelable then returns
     * null.
     */
    private LatLng passengerLocation = null;
    private int errorCode = -1;

    /**
     * Reads mirror writeToParcel exactly: cmdId, selectRouteId, replyFlag, dataType, errorDetail,
     * location, errorCode. Reordering either side would shift every later field.
     */
    protected SelectPathInfo(Parcel in) {
        cmdId = in.readString();
        selectRouteId = in.readString();
        replyFlag = in.readInt();
        dataType = in.readString();
        errorDetail = in.readString();
        // LatLng's class loader is passed so the nested Parcelable can be recreated.
        passengerLocation = in.readParcelable(LatLng.class.getClassLoader());
        errorCode = in.readInt();
    }

    public static final Creator<SelectPathInfo> CREATOR = new Creator<SelectPathInfo>() {
        @Override
        public SelectPathInfo createFromParcel(Parcel in) {
            return new SelectPathInfo(in);
        }

        @Override
        public SelectPathInfo[] newArray(int size) {
            return new SelectPathInfo[size];
        }
    };

    public final String getCmdId() {
        return this.cmdId;
    }

    public final void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    /**
     * errorDetail and errorCode have setters but no getters; they are only parceled.
     */
    public final String getSelectRouteId() {
        return this.selectRouteId;
    }

    public final void setSelectRouteId(String selectRouteId) {
        this.selectRouteId = selectRouteId;
    }

    public final void setReplyFlag(int replyFlag) {
        this.replyFlag = replyFlag;
    }

    public final int getReplyFlag() {
        return this.replyFlag;
    }

    public final String getDataType() {
        return this.dataType;
    }

    public final void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public final void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public final LatLng getPassengerLocation() {
        return this.passengerLocation;
    }

    public final void setPassengerLocation(LatLng latLng) {
        this.passengerLocation = latLng;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public SelectPathInfo() {

    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the parcel layout read back by the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmdId);
        dest.writeString(selectRouteId);
        dest.writeInt(replyFlag);
        dest.writeString(dataType);
        dest.writeString(errorDetail);
        dest.writeParcelable(passengerLocation, flags);
        dest.writeInt(errorCode);
    }

}
