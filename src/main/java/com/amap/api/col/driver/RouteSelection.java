package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * The route the passenger chose for the order: its id, how it was chosen (1 the single best
 * route, 2 picked from several), the destination it leads to and the route data to hand to
 * navigation.
 */
public class RouteSelection implements Parcelable {
    public String routeId;
    public int selectType;
    public LatLng destination;
    public byte[] routeData;

    public RouteSelection() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them: routeId, selectType,
     * destination, routeData. Changing only one side breaks unmarshalling.
     */
    protected RouteSelection(Parcel in) {
        routeId = in.readString();
        selectType = in.readInt();
        destination = in.readParcelable(LatLng.class.getClassLoader());
        // createByteArray returns null for a null array, so "no route data" survives the round
        // trip.
        routeData = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeId);
        dest.writeInt(selectType);
        dest.writeParcelable(destination, flags);
        dest.writeByteArray(routeData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteSelection> CREATOR = new Creator<RouteSelection>() {
        @Override
        public RouteSelection createFromParcel(Parcel in) {
            return new RouteSelection(in);
        }

        @Override
        public RouteSelection[] newArray(int size) {
            return new RouteSelection[size];
        }
    };
}
