/*
 * Maps a JSON response whose data key holds an array of AffiliateData, extending MetaResponse, and
 * lets it cross an Android Parcel. The parent's fields go first and the array second, in
 * writeToParcel and in the Parcel constructor alike.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * The data show in a list of affiliates
 */
public class AffiliateList extends MetaResponse implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AffiliateList() {

      super();

   }

   AffiliateList(Parcel in) {

      super(in);

      // The read gives a plain Parcelable[], so elements are cast into a new AffiliateData[] of
      // the same length; a null array written out reads back null and data stays null.
      Parcelable[] tmp = in.readParcelableArray(this.getClass().getClassLoader());

      if(tmp != null) {

         this.data = new AffiliateData[tmp.length];

         for(int c = 0; c < tmp.length; c++) {
            this.data[c] = (AffiliateData)tmp[c];
         }

      }

   }

   @SerializedName("data")
   private AffiliateData[] data;

   public AffiliateData[] getData() {
         return this.data;
   }

   public void setData(AffiliateData[] value) {
      this.data = value;
   }

   @Override
   public String toString() {
         // deepToString prints each element through its own toString, with null elements shown as
         // null.
         return "AffiliateList: {\n  data=\"" + (this.data == null ? "null" : Arrays.deepToString(this.data)) + "\",\n  @parent = " + super.toString() + "\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      super.writeToParcel(out, flags);

      out.writeParcelableArray(this.data, flags);

   }

   public static final Parcelable.Creator<AffiliateList> CREATOR
      = new Parcelable.Creator<AffiliateList>() {
      @Override
      public AffiliateList createFromParcel(Parcel in) {
         return new AffiliateList(in);
      }

      @Override
      public AffiliateList[] newArray(int size) {
         return new AffiliateList[size];
      }
   };

   @Override
   public int describeContents() {
         return 0;
   }
}
