/*
 * Wraps the UploadBody that VehicleInfoUploadRequest reads through getBody to build every part of
 * its JSON body.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

public final class VehicleUploadParams implements Parcelable, Cloneable {
   private UploadBody body;
   public static final Creator<VehicleUploadParams> CREATOR = new Creator() {
      @Override
      public final Object createFromParcel(Parcel parcel) {
         return new VehicleUploadParams(parcel);
      }

      @Override
      public final Object[] newArray(int size) {
         return new VehicleUploadParams[size];
      }
   };

   public final UploadBody getBody() {
      return this.body;
   }

   public VehicleUploadParams(UploadBody body) {
      this.body = body;
   }

   /**
    * The nested body is read with UploadBody's class loader so its Creator resolves. A null body
    * written by writeToParcel reads back as null.
    */
   protected VehicleUploadParams(Parcel parcel) {
      this.body = (UploadBody)parcel.readParcelable(UploadBody.class.getClassLoader());
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeParcelable(this.body, flags);
   }
}
