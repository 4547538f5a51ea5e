package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An Entity wrapping AppInstall attributes and its relationships.
 */
public class AppInstallData extends Entity
   implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AppInstallData() {

   }

   AppInstallData(Parcel in) {

      // The Entity fields come first in the Parcel, so super(in) must run before attributes and
      // relationships are read.
      super(in);

      // attributes then relationships, the same order writeToParcel uses; either may be null.
      this.attributes = in.readParcelable(this.getClass().getClassLoader());
      this.relationships = in.readParcelable(this.getClass().getClassLoader());

   }

   /**
    * Gets the attributes value for this object.
    *
    * @return The attributes value.
    */
   public AppInstall getAttributes() {
      return this.attributes;
   }

   /**
    * Sets the attributes value for this object.
    *
    * @param value A new attributes value.
    */
   public void setAttributes(AppInstall value) {
      this.attributes = value;
   }

   @SerializedName("attributes")
   private AppInstall attributes;

   /**
    * Gets the relationships value for this object.
    *
    * @return The relationships value.
    */
   public AppInstallRelationships getRelationships() {
      return this.relationships;
   }

   /**
    * Sets the relationships value for this object.
    *
    * @param value A new relationships value.
    */
   public void setRelationships(AppInstallRelationships value) {
      this.relationships = value;
   }

   @SerializedName("relationships")
   private AppInstallRelationships relationships;

   @Override
   public String toString() {
      return "AppInstallData: {\n  attributes=\"" + (this.attributes == null ? "null" : this.attributes.toString()) + "\",\n  relationships=\"" + (this.relationships == null ? "null" : this.relationships.toString()) + "\",\n  @parent = " + super.toString() + "\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      // Parent fields are written first to match super(in) in the Parcel constructor.
      super.writeToParcel(out, flags);

      out.writeParcelable(this.attributes, flags);
      // Must stay after attributes; reordering these two breaks reading without any error until a
      // cast fails.
      out.writeParcelable(this.relationships, flags);

   }

   public static final Parcelable.Creator<AppInstallData> CREATOR
      = new Parcelable.Creator<AppInstallData>() {
      @Override
      public AppInstallData createFromParcel(Parcel in) {
         return new AppInstallData(in);
      }

      @Override
      public AppInstallData[] newArray(int size) {
         return new AppInstallData[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }
}
