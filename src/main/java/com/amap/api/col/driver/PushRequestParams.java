/*
 * Holds the five values that identify a push connection request: app name, order id, SDK type,
 * user type and user id. It can be sent through a Parcel, and PushUrlBuilder and ApushClient read
 * its getters to build the URL and to fill order requests.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送连接 token 的请求参数
 */
public final class PushRequestParams implements Parcelable, Cloneable {

    private String appName;
    private String orderId;
    /**
     * Defaults to "Android" and has no setter, so only a Parcel can change it.
     */
    private String sdkType = "Android";
    private int userType;
    private String userId;

    public static final Creator<PushRequestParams> CREATOR = new Creator<PushRequestParams>() {
        @Override
        public PushRequestParams createFromParcel(Parcel in) {
            return new PushRequestParams(in);
        }

        @Override
        public PushRequestParams[] newArray(int size) {
            return new PushRequestParams[size];
        }
    };

    public PushRequestParams() {
    }

    /**
     * The read order must match writeToParcel field for field; userType is the only int, read in
     * the fourth position.
     */
    protected PushRequestParams(Parcel in) {
        appName = in.readString();
        orderId = in.readString();
        sdkType = in.readString();
        userType = in.readInt();
        userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(orderId);
        dest.writeString(sdkType);
        dest.writeInt(userType);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
