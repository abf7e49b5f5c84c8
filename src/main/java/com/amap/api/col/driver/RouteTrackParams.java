/*
 * Wraps a RouteTrackInfo as the data object of RouteTrackRefreshRequest, which reaches the info
 * through getInfo for every parameter and body field.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

public final class RouteTrackParams implements Parcelable, Cloneable {
   private RouteTrackInfo info;
   public static final Creator<RouteTrackParams> CREATOR = new Creator() {
      @Override
      public final Object createFromParcel(Parcel parcel) {
         return new RouteTrackParams(parcel);
      }

      @Override
      public final Object[] newArray(int size) {
         return new RouteTrackParams[size];
      }
   };

   public final RouteTrackInfo getInfo() {
      return this.info;
   }

   public RouteTrackParams(RouteTrackInfo info) {
      this.info = info;
   }

   /**
    * The nested info is read with RouteTrackInfo's class loader so its Creator can be found. A
    * null info written by writeToParcel reads back as null.
    */
   protected RouteTrackParams(Parcel parcel) {
      this.info = (RouteTrackInfo)parcel.readParcelable(RouteTrackInfo.class.getClassLoader());
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeParcelable(this.info, flags);
   }
}
