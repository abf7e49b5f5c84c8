/*
 * Holds one passenger location report (id, position, time text and accuracy) with getters and
 * setters, and parcels it in a fixed order. UserInfoUpload turns these four values into its JSON
 * body.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public final class UserInfo2 implements Parcelable {
   private String id;
   /**
    * May be null; writeParcelable then stores a null marker, and the parcel constructor reads back
    * null.
    */
   private LatLng location;
   private String time;
   private double accuracy;
   public static final Creator<UserInfo2> CREATOR = new Creator() {
      @Override
      public final Object createFromParcel(Parcel parcel) {
         return new UserInfo2(parcel);
      }

      @Override
      public final Object[] newArray(int size) {
         return new UserInfo2[size];
      }
   };

   public UserInfo2() {
   }

   /**
    * Reads id, location, time and accuracy in the order writeToParcel writes them. The location
    * uses LatLng's class loader to find its Creator.
    */
   protected UserInfo2(Parcel parcel) {
      this.id = parcel.readString();
      this.location = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
      this.time = parcel.readString();
      this.accuracy = parcel.readDouble();
   }

   public final String getId() {
      return this.id;
   }

   public final LatLng getLocation() {
      return this.location;
   }

   public final void setLocation(LatLng location) {
      this.location = location;
   }

   public final String getTime() {
      return this.time;
   }

   public final void setTime(String time) {
      this.time = time;
   }

   public final double getAccuracy() {
      return this.accuracy;
   }

   public final void setAccuracy(double accuracy) {
      this.accuracy = accuracy;
   }

   public final void setId(String id) {
      this.id = id;
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.id);
      parcel.writeParcelable(this.location, flags);
      parcel.writeString(this.time);
      parcel.writeDouble(this.accuracy);
   }
}
