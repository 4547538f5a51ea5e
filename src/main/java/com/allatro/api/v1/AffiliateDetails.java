package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Details of an affiliate.
 */
public class AffiliateDetails extends MetaResponse implements Parcelable {

   @SerializedName("data")
   private AffiliateData data;

   /**
    * Constructs a new instance.
    */
   public AffiliateDetails() {

      super();

   }

   AffiliateDetails(Parcel in) {

      super(in);
      // Reads the fields in the same order writeToParcel writes them, after the MetaResponse
      // fields that super(in) consumes; changing either order shifts every later field.
      this.data = in.readParcelable(this.getClass().getClassLoader());

   }

   /**
    * Gets the data value for this object.
    *
    * @return The data value.
    */
   public AffiliateData getData() {
         return this.data;
   }

   /**
    * Sets the data value for this object.
    *
    * @param value A new data value.
    */
   public void setData(AffiliateData value) {
      this.data = value;
   }

   @Override
   public String toString() {
         return "AffiliateDetails: {\n  data=\"" + (this.data == null ? "null" : this.data.toString()) + "\",\n  @parent = " + super.toString() + "\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      super.writeToParcel(out, flags);

      // A null data is written as a null marker, so readParcelable gives back null rather than
      // failing.
      out.writeParcelable(this.data, flags);

   }

   public static final Parcelable.Creator<AffiliateDetails> CREATOR
         = new Parcelable.Creator<AffiliateDetails>() {
      @Override
      public AffiliateDetails createFromParcel(Parcel in) {
         return new AffiliateDetails(in);
      }

      @Override
      public AffiliateDetails[] newArray(int size) {
         return new AffiliateDetails[size];
      }
   };

   @Override
   public int describeContents() {
         return 0;
   }
}
