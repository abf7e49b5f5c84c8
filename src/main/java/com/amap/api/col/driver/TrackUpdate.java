/*
 * Holds a track update (via points, start and end points, their time strings and a status) and
 * moves it through a Parcel in a fixed field order.
 */
package com.amap.api.col.driver;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class TrackUpdate implements Parcelable {
   public List<LatLng> viaPoints;
   public List<LatLng> startEnd;
   /**
    * Times are kept as the strings given; nothing here parses them.
    */
   public String viaPointsTime;
   public String startEndTime;
   public int status;
   public static final Creator<TrackUpdate> CREATOR = new Creator() {
      @Override
      public final Object createFromParcel(Parcel parcel) {
         return new TrackUpdate(parcel);
      }

      @Override
      public final Object[] newArray(int size) {
         return new TrackUpdate[size];
      }
   };

   /**
    * The field order must match writeToParcel; null lists round-trip as null.
    */
   protected TrackUpdate(Parcel parcel) {
      this.viaPoints = parcel.createTypedArrayList(LatLng.CREATOR);
      this.startEnd = parcel.createTypedArrayList(LatLng.CREATOR);
      this.viaPointsTime = parcel.readString();
      this.startEndTime = parcel.readString();
      this.status = parcel.readInt();
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeTypedList(this.viaPoints);
      parcel.writeTypedList(this.startEnd);
      parcel.writeString(this.viaPointsTime);
      parcel.writeString(this.startEndTime);
      parcel.writeInt(this.status);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public TrackUpdate() {
   }

   @Override
   public String toString() {
      // The text starts with the label RouteTrackResult, and status is not part of it.
      return "RouteTrackResult{viaPoints=" + this.viaPoints + ", startEnd=" + this.startEnd + ", viaPointsTime=" + this.viaPointsTime + ", startEndTime=" + this.startEndTime + '}';
   }
}
