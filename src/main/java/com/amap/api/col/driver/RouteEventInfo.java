/*
 * Collects an order's trip data for upload: order id, type and status, driver and passenger
 * positions, start, end and via points, role, chosen path and selection time. It moves through a
 * Parcel, and toString renders it as the JSON text to be sent. Fields still at their "unset"
 * defaults are left out of the JSON, and without an orderId toString returns null.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单信息上传参数
 */
public class RouteEventInfo implements Parcelable {

    public RouteEventInfo() {
    }

    /**
     * The read order mirrors writeToParcel exactly, including the typed StepItem list and the
     * three LatLng/Poi parcelables.
     */
    protected RouteEventInfo(Parcel in) {
        orderId = in.readString();
        orderType = in.readInt();
        orderStatus = in.readInt();
        driverPosition = in.readParcelable(LatLng.class.getClassLoader());
        timestamp = in.readString();
        sourceType = in.readString();
        startPoi = in.readParcelable(Poi.class.getClassLoader());
        endPoi = in.readParcelable(Poi.class.getClassLoader());
        // Reads back the list written by writeTypedList; StepItem.CREATOR must match how StepItem
        // writes itself.
        viaPoints = in.createTypedArrayList(StepItem.CREATOR);
        role = in.readInt();
        pathId = in.readString();
        passengerPosition = in.readParcelable(LatLng.class.getClassLoader());
        selectTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeInt(orderType);
        dest.writeInt(orderStatus);
        dest.writeParcelable(driverPosition, flags);
        dest.writeString(timestamp);
        dest.writeString(sourceType);
        dest.writeParcelable(startPoi, flags);
        dest.writeParcelable(endPoi, flags);
        dest.writeTypedList(viaPoints);
        dest.writeInt(role);
        dest.writeString(pathId);
        dest.writeParcelable(passengerPosition, flags);
        dest.writeString(selectTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteEventInfo> CREATOR = new Creator<RouteEventInfo>() {
        @Override
        public RouteEventInfo createFromParcel(Parcel in) {
            return new RouteEventInfo(in);
        }

        @Override
        public RouteEventInfo[] newArray(int size) {
            return new RouteEventInfo[size];
        }
    };


    /** 订单id，必填字段，为空时不输出任何参数 */
    public String orderId;

    /** 订单类型（-1 表示未设置） */
    public int orderType = -1;

    /** 订单状态（小于 0 表示未设置） */
    public int orderStatus = -1;

    /** 司机位置*/
    public LatLng driverPosition = null;

    /** 时间戳 */
    public String timestamp;

    /**
     * Parceled with the rest, but toString does not output it.
     */
    public String sourceType = "1";

    /** 起点 */
    public Poi startPoi = null;
    /** 终点 */
    public Poi endPoi = null;
    /** 途经点 */
    public List<StepItem> viaPoints = null;
    
    /** 角色，仅 0 和 1 会被输出 */
    public int role = -1;
    /** 选择的路线ID */
    public String pathId = null;
    /** 乘客位置 */
    public LatLng passengerPosition = null;
    /** 选路时间 */
    public String selectTime = null;

    /**
     * 以 JSON 形式输出上传参数，orderId 为空时返回 null
     *
     * @return String
     */
    @Override
    public String toString() {
        // Callers must handle null: an empty orderId means nothing is sent.
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        JSONObject postData = new JSONObject();
        try {
            // 基本共有信息
            postData.put("id", orderId);

            // 订单状态和订单类型，仅在有效时输出
            if (orderStatus >= 0) {
                // Numbers are sent as strings; orderStatus is output for any value from 0 up,
                // orderType for any value other than -1.
                postData.put("orderStatus", String.valueOf(orderStatus));
            }
            if (orderType != -1) {
                postData.put("orderType", String.valueOf(orderType));
            }

            // 司机位置
            if (driverPosition != null) {
                postData.put("driverPosition", CommonUtils.formatLatLng(driverPosition));
            }

            // 起始点
            if (startPoi != null) {
                // A start POI without a coordinate still adds "startPosition", as the text "{}".
                JSONObject jsonObject = new JSONObject();
                if (startPoi.getCoordinate() != null) {
                    // 若id为空，可以不添加
                    if (!TextUtils.isEmpty(startPoi.getPoiId())) {
                        jsonObject.put("poiId", startPoi.getPoiId());
                    }
                    // 拼接poi坐标
                    jsonObject.put("pos", CommonUtils.formatLatLng(startPoi.getCoordinate()));
                }
                // Nested objects are stored as JSON text, so the receiver sees a quoted string,
                // not a nested object.
                postData.put("startPosition", jsonObject.toString());
            }

            // 目的地
            if (endPoi != null) {
                JSONObject jsonObject = new JSONObject();
                if (endPoi.getCoordinate() != null) {
                    // 若id为空，可以不添加
                    if (!TextUtils.isEmpty(endPoi.getPoiId())) {
                        jsonObject.put("poiId", endPoi.getPoiId());
                    }
                    // 拼接poi坐标
                    jsonObject.put("pos", CommonUtils.formatLatLng(endPoi.getCoordinate()));
                }
                postData.put("endPosition", jsonObject.toString());
            }

            // 途经点
            if (viaPoints != null && viaPoints.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (StepItem item : viaPoints) {
                    // Null list entries are skipped; if every entry is null, "viaPoints" is sent
                    // as "[]".
                    if (item != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pos", CommonUtils.formatLatLng(item.getPosition()));

                        if (!TextUtils.isEmpty(item.getPoiId())) {
                            jsonObject.put("poiId", item.getPoiId());
                        }

                        // The item's user id is sent as carPoolOrderId only when orderType is 1.
                        if (orderType == 1 && !TextUtils.isEmpty(item.getUserId())) {
                            jsonObject.put("carPoolOrderId", item.getUserId());
                        }

                        jsonArray.put(jsonObject);
                    }
                }

                // Like the positions, the array is stored as text rather than as a JSON array.
                postData.put("viaPoints", jsonArray.toString());
            }

            // 时间戳信息
            postData.put("timestamp", timestamp);

            // 路线id
            if (!TextUtils.isEmpty(pathId)) {
                postData.put("pathId", pathId);
            }

            // 司机乘客的标志
            if (role >= 0 && role < 2) {
                // Only role 0 or 1 is output; the default -1 and any larger value are left out.
                postData.put("role", String.valueOf(role));
            }

            // 乘客位置
            if (passengerPosition != null) {
                postData.put("passengerPosition", CommonUtils.formatLatLng(passengerPosition));
            }

            // 选路时间，为空或为 "0" 时不输出
            if (!TextUtils.isEmpty(selectTime) && !"0".equals(selectTime)) {
                // A selectTime of "0" is treated as unset, like an empty one.
                postData.put("selectTime", selectTime);
            }

        } catch (Throwable e) {
            // On an error the exception is logged, and the fields already added are still returned
            // below.
            TxLogger.exception(true, "",
                    "SCTXOrderInfoUploadParams", "toString",
                    "拼接参数出错！！" + e.getMessage(), e);
        }
        // Returns the JSON text even after a caught exception, so a partial object can be sent.
        return postData.toString();
    }
}
