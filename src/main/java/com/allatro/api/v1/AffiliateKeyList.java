/*
 * Holds a Gson-mapped array of KeysData under the JSON key data, on top of the MetaResponse
 * fields, and carries it across an Android Parcel. writeToParcel writes the parent's fields first
 * and then the array, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AffiliateKeyList
   extends MetaResponse
   implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AffiliateKeyList() {

      super();

   }

   AffiliateKeyList(Parcel in) {

      super(in);

      // readParcelableArray yields a Parcelable[], which cannot be cast to KeysData[], so each
      // element is cast and copied one by one; a null array written out comes back null and leaves
      // data null.
      Parcelable[] tmp = in.readParcelableArray(this.getClass().getClassLoader());

      if(tmp != null) {

         this.data = new KeysData[tmp.length];

         for(int c = 0; c < tmp.length; c++) {
            this.data[c] = (KeysData)tmp[c];
         }

      }

   }

   @SerializedName("data")
   private KeysData[] data;

   public KeysData[] getData() {
      return this.data;
   }

   public void setData(KeysData[] value) {
      this.data = value;
   }

   @Override
   public String toString() {
      return "AffiliateKeyList: {\n  data=\"" + (this.data == null ? "null" : Arrays.deepToString(this.data)) + "\",\n  @parent = " + super.toString() + "\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      super.writeToParcel(out, flags);

      out.writeParcelableArray(this.data, flags);

   }

   public static final Parcelable.Creator<AffiliateKeyList> CREATOR
      = new Parcelable.Creator<AffiliateKeyList>() {
      @Override
      public AffiliateKeyList createFromParcel(Parcel in) {
         return new AffiliateKeyList(in);
      }

      @Override
      public AffiliateKeyList[] newArray(int size) {
         return new AffiliateKeyList[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }
}
