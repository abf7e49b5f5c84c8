/*
 * Wraps one RouteEventInfo so an order can be passed as a Parcelable, for example as the data of
 * OrderUploadRequest.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单信息的Parcelable封装
 */

public final class OrderParcel implements Parcelable, Cloneable {
    // ========================= 初始化变量 =========================
    private RouteEventInfo order;

    public OrderParcel(RouteEventInfo order) {
        this.order = order;
    }

    // =========================== 外部调用 ===========================
    public final RouteEventInfo getOrder() {
        return order;
    }

    // ===================================================================
    // ========================= 以下为序列化相关 =========================
    // ===================================================================

    protected OrderParcel(Parcel in) {
        // Reads the order with RouteEventInfo's class loader, matching the single writeParcelable
        // in writeToParcel; reads and writes must stay in the same order if fields are added.
        order = in.readParcelable(RouteEventInfo.class.getClassLoader());
    }

    public static final Creator<OrderParcel> CREATOR = new Creator<OrderParcel>() {
        @Override
        public OrderParcel createFromParcel(Parcel in) {
            return new OrderParcel(in);
        }

        @Override
        public OrderParcel[] newArray(int size) {
            return new OrderParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(order, flags);
    }
}
