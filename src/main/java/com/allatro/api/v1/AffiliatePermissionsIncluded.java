/*
 * Maps one JSON entity with a type, an id and a nested AffiliatePermissionsIncludedAttributes
 * object, and parcels those three fields. It has no parent class, so the Parcel holds only these
 * fields, written and read as type, id, attributes.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The list of permissions for an affiliate's group
 */
public class AffiliatePermissionsIncluded implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AffiliatePermissionsIncluded() {

      super();

   }

   /**
    * Reads fields in the exact order writeToParcel writes them; swapping type and id here without
    * doing so there would silently swap their values, since both are strings.
    */
   AffiliatePermissionsIncluded(Parcel in) {

      this.type = in.readString();
      this.id = in.readString();
      // The attributes object is rebuilt through its own CREATOR; a null written by
      // writeParcelable comes back as null.
      this.attributes = in.readParcelable(this.getClass().getClassLoader());

   }

   /**
    * The entity type of the data.
    */
   @SerializedName("type")
   private String type;

   /**
    * The entity's ID.
    */
   @SerializedName("id")
   private String id;

   @SerializedName("attributes")
   private AffiliatePermissionsIncludedAttributes attributes;

   public String getType() {
         return this.type;
   }

   public void setType(String value) {
      this.type = value;
   }

   public String getId() {
         return this.id;
   }

   public void setId(String value) {
      this.id = value;
   }

   public AffiliatePermissionsIncludedAttributes getAttributes() {
         return this.attributes;
   }

   public void setAttributes(AffiliatePermissionsIncludedAttributes value) {
      this.attributes = value;
   }

   @Override
   public String toString() {
         // Unlike attributes, type and id are concatenated directly, so a null shows as the text
         // null either way.
         return "AffiliatePermissionsIncluded: {\n  type=\"" + this.type + "\",\n  id=\"" + this.id + "\",\n  attributes=\"" + (this.attributes == null ? "null" : this.attributes.toString()) + "\"\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      out.writeString(this.type);

      out.writeString(this.id);

      out.writeParcelable(this.attributes, flags);

   }

   public static final Parcelable.Creator<AffiliatePermissionsIncluded> CREATOR
         = new Parcelable.Creator<AffiliatePermissionsIncluded>() {
      @Override
      public AffiliatePermissionsIncluded createFromParcel(Parcel in) {
         return new AffiliatePermissionsIncluded(in);
      }

      @Override
      public AffiliatePermissionsIncluded[] newArray(int size) {
         return new AffiliatePermissionsIncluded[size];
      }
   };

   @Override
   public int describeContents() {
         return 0;
   }
}
