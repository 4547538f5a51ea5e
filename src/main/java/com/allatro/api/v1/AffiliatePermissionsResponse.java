/*
 * Maps a JSON response with two arrays, included entries of AffiliatePermissionsIncluded and data
 * entries of AffiliatePermissionsData, on top of the MetaResponse fields, and parcels it.
 * writeToParcel writes the parent, then included, then data, and the Parcel constructor reads in
 * the same order; reordering one side would make each array read the other's bytes.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AffiliatePermissionsResponse
   extends MetaResponse
   implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AffiliatePermissionsResponse() {

      super();

   }

   AffiliatePermissionsResponse(Parcel in) {

      super(in);

      // One Parcelable[] buffer is reused for both reads, since each array is copied out into its
      // typed field before the next read.
      Parcelable[] tmp;

      // readParcelableArray gives a Parcelable[], not the typed array, so elements are cast one at
      // a time; a null array leaves included null.
      tmp = in.readParcelableArray(this.getClass().getClassLoader());

      if(tmp != null) {

         this.included = new AffiliatePermissionsIncluded[tmp.length];

         for(int c = 0; c < tmp.length; c++) {
            this.included[c] = (AffiliatePermissionsIncluded)tmp[c];
         }

      }

      // Same copy for data; an empty array written out reads back with length zero, giving an
      // empty data array rather than null.
      tmp = in.readParcelableArray(this.getClass().getClassLoader());

      if(tmp != null) {

         this.data = new AffiliatePermissionsData[tmp.length];

         for(int c = 0; c < tmp.length; c++) {
            this.data[c] = (AffiliatePermissionsData)tmp[c];
         }

      }

   }

   @SerializedName("included")
   private AffiliatePermissionsIncluded[] included;

   @SerializedName("data")
   private AffiliatePermissionsData[] data;

   public AffiliatePermissionsIncluded[] getIncluded() {
         return this.included;
   }

   public void setIncluded(AffiliatePermissionsIncluded[] value) {
      this.included = value;
   }

   public AffiliatePermissionsData[] getData() {
         return this.data;
   }

   public void setData(AffiliatePermissionsData[] value) {
      this.data = value;
   }

   @Override
   public String toString() {
         return "AffiliatePermissionsResponse: {\n  included=\"" + (this.included == null ? "null" : Arrays.deepToString(this.included)) + "\",\n  data=\"" + (this.data == null ? "null" : Arrays.deepToString(this.data)) + "\",\n  @parent = " + super.toString() + "\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      super.writeToParcel(out, flags);

      out.writeParcelableArray(this.included, flags);

      out.writeParcelableArray(this.data, flags);

   }

   public static final Parcelable.Creator<AffiliatePermissionsResponse> CREATOR
         = new Parcelable.Creator<AffiliatePermissionsResponse>() {
      @Override
      public AffiliatePermissionsResponse createFromParcel(Parcel in) {
         return new AffiliatePermissionsResponse(in);
      }

      @Override
      public AffiliatePermissionsResponse[] newArray(int size) {
         return new AffiliatePermissionsResponse[size];
      }
   };

   @Override
   public int describeContents() {
         return 0;
   }
}
