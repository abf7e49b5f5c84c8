/*
 * Carries one route-track refresh's data through a Parcel. RouteTrackRefreshRequest puts orderId,
 * viaPoints, startEnd and source into its request body, and cipher into its query.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class RouteTrackInfo implements Parcelable {
   public String orderId;
   public List<LatLng> viaPoints;
   public List<LatLng> startEnd;
   public int source;
   /**
    * Defaults to "1" and is sent as the cipher query parameter.
    */
   public String cipher = "1";
   public static final Creator<RouteTrackInfo> CREATOR = new Creator() {
      @Override
      public final Object createFromParcel(Parcel parcel) {
         return new RouteTrackInfo(parcel);
      }

      @Override
      public final Object[] newArray(int size) {
         return new RouteTrackInfo[size];
      }
   };

   public RouteTrackInfo() {
   }

   /**
    * Reads the fields in exactly the order writeToParcel writes them. A null list is written as -1
    * and reads back as null.
    */
   protected RouteTrackInfo(Parcel parcel) {
      this.orderId = parcel.readString();
      this.viaPoints = parcel.createTypedArrayList(LatLng.CREATOR);
      this.startEnd = parcel.createTypedArrayList(LatLng.CREATOR);
      this.source = parcel.readInt();
      this.cipher = parcel.readString();
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.orderId);
      parcel.writeTypedList(this.viaPoints);
      parcel.writeTypedList(this.startEnd);
      parcel.writeInt(this.source);
      parcel.writeString(this.cipher);
   }

   @Override
   public int describeContents() {
      return 0;
   }
}
