/*
 * Holds a single owner Relation mapped from the JSON key owner and parcels it as its only field,
 * through writeParcelable and a matching readParcelable.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppInstallRelationships
   implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AppInstallRelationships() {

      super();

   }

   AppInstallRelationships(Parcel in) {

      // The owner is rebuilt by its own CREATOR found through this class's loader; if
      // writeParcelable was given null, owner reads back as null.
      this.owner = in.readParcelable(this.getClass().getClassLoader());

   }

   /**
    * Gets the owner value for this object.
    *
    * @return The owner value.
    */
   public Relation getOwner() {
         return this.owner;
   }

   /**
    * Sets the owner value for this object.
    *
    * @param value A new owner value.
    */
   public void setOwner(Relation value) {
      this.owner = value;
   }

   /**
    * Gson fills this from the owner key; it stays null when the key is absent.
    */
   @SerializedName("owner")
   private Relation owner;

   @Override
   public String toString() {
         // A null owner is printed as the text null instead of calling toString on it.
         return "AppInstallRelationships: {\n  owner=\"" + (this.owner == null ? "null" : this.owner.toString()) + "\"\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      out.writeParcelable(this.owner, flags);

   }

   public static final Parcelable.Creator<AppInstallRelationships> CREATOR
         = new Parcelable.Creator<AppInstallRelationships>() {
      @Override
      public AppInstallRelationships createFromParcel(Parcel in) {
         return new AppInstallRelationships(in);
      }

      @Override
      public AppInstallRelationships[] newArray(int size) {
         return new AppInstallRelationships[size];
      }
   };

   @Override
   public int describeContents() {
         return 0;
   }
}
