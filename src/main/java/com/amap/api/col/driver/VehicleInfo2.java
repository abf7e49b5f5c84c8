/*
 * Describes one vehicle's reported state and moves it through a Parcel. VehicleInfoUploadRequest
 * writes each of these fields except extraInfo into its upload JSON.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public final class VehicleInfo2 implements Parcelable {
   public String vehicleId;
   /**
    * Must be non-null for upload, because the request body reads longitude and latitude directly
    * and a null value makes the body build fail.
    */
   public LatLng location;
   public String extraInfo;
   public int state;
   /**
    * Written as a bare JSON number, as are state, battery, mileage, vehicleType and seats.
    */
   public long timestamp;
   public int battery;
   /**
    * accuracy, speed and direction are appended in Java's float text form; for example, 12.5f
    * becomes 12.5.
    */
   public float accuracy;
   public float speed;
   public float direction;
   public int mileage;
   public int vehicleType;
   public int seats;
   public String orderId;
   public static final Creator<VehicleInfo2> CREATOR = new Creator() {
      @Override
      public final Object createFromParcel(Parcel parcel) {
         return new VehicleInfo2(parcel);
      }

      @Override
      public final Object[] newArray(int size) {
         return new VehicleInfo2[size];
      }
   };

   public VehicleInfo2() {
   }

   /**
    * All 13 fields are read in exactly the order writeToParcel writes them. Adding a field means
    * adding it at the same position in both methods.
    */
   protected VehicleInfo2(Parcel parcel) {
      this.vehicleId = parcel.readString();
      this.location = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
      this.extraInfo = parcel.readString();
      this.state = parcel.readInt();
      this.timestamp = parcel.readLong();
      this.battery = parcel.readInt();
      this.accuracy = parcel.readFloat();
      this.speed = parcel.readFloat();
      this.direction = parcel.readFloat();
      this.mileage = parcel.readInt();
      this.vehicleType = parcel.readInt();
      this.seats = parcel.readInt();
      this.orderId = parcel.readString();
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.vehicleId);
      parcel.writeParcelable(this.location, flags);
      parcel.writeString(this.extraInfo);
      parcel.writeInt(this.state);
      parcel.writeLong(this.timestamp);
      parcel.writeInt(this.battery);
      parcel.writeFloat(this.accuracy);
      parcel.writeFloat(this.speed);
      parcel.writeFloat(this.direction);
      parcel.writeInt(this.mileage);
      parcel.writeInt(this.vehicleType);
      parcel.writeInt(this.seats);
      parcel.writeString(this.orderId);
   }
}
