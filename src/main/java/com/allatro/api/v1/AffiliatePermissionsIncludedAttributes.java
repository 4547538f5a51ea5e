/*
 * Maps a permission group's attributes from JSON (permission names, a system-group flag, creation
 * and modification instants, name and description) and carries them across an Android Parcel.
 * writeToParcel and the Parcel constructor walk the six fields in the same order, so any field
 * added or moved must change in both.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.Instant;

public class AffiliatePermissionsIncludedAttributes
   implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AffiliatePermissionsIncludedAttributes() {

      super();

   }

   AffiliatePermissionsIncludedAttributes(Parcel in) {

      // createStringArray returns null when a null array was written, so permissions keeps that
      // null.
      this.permissions = in.createStringArray();
      // The boolean travels as an int, 1 for true and 0 for false; any other value would read back
      // as false.
      this.isSystemGroup = in.readInt() == 1;
      // readValue returns Object, so the cast is needed; writeValue tags each value by kind, which
      // lets a null Instant round-trip as null.
      this.createdAt = (Instant)in.readValue(this.getClass().getClassLoader());
      this.modifiedAt = (Instant)in.readValue(this.getClass().getClassLoader());
      this.name = in.readString();
      this.description = in.readString();

   }

   @SerializedName("permissions")
   private String[] permissions;

   /**
    * A primitive, so a JSON body without is_system_group leaves it false rather than null.
    */
   @SerializedName("is_system_group")
   private boolean isSystemGroup;

   @SerializedName("created_at")
   private Instant createdAt;

   @SerializedName("modified_at")
   private Instant modifiedAt;

   @SerializedName("name")
   private String name;

   @SerializedName("description")
   private String description;

   public String[] getPermissions() {
      return this.permissions;
   }

   public void setPermissions(String[] value) {
      this.permissions = value;
   }

   public boolean getIsSystemGroup() {
      return isSystemGroup;
   }

   public void setIsSystemGroup(boolean value) {
      this.isSystemGroup = value;
   }

   public Instant getCreatedAt() {
      return this.createdAt;
   }

   public void setCreatedAt(Instant value) {
      this.createdAt = value;
   }

   public Instant getModifiedAt() {
      return this.modifiedAt;
   }

   public void setModifiedAt(Instant value) {
      this.modifiedAt = value;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String value) {
      this.name = value;
   }

   public String getDescription() {
      return this.description;
   }

   public void setDescription(String value) {
      this.description = value;
   }

   @Override
   public String toString() {
      // Arrays.toString lists the permission names, while the instants print through Instant's own
      // toString.
      return "AffiliatePermissionsIncludedAttributes: {\n  permissions=\"" + (this.permissions == null ? "null" : Arrays.toString(this.permissions)) + "\",\n  isSystemGroup=\"" + this.isSystemGroup + "\",\n  createdAt=\"" + this.createdAt + "\",\n  modifiedAt=\"" + this.modifiedAt + "\",\n  name=\"" + this.name + "\",\n  description=\"" + this.description + "\"\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      out.writeStringArray(this.permissions);

      // Encoded as 1 or 0 to match the readInt() == 1 test in the constructor.
      out.writeInt(this.isSystemGroup ? 1 : 0);

      out.writeValue(this.createdAt);

      out.writeValue(this.modifiedAt);

      out.writeString(this.name);

      out.writeString(this.description);

   }

   public static final Parcelable.Creator<AffiliatePermissionsIncludedAttributes> CREATOR
         = new Parcelable.Creator<AffiliatePermissionsIncludedAttributes>() {
      @Override
      public AffiliatePermissionsIncludedAttributes createFromParcel(Parcel in) {
         return new AffiliatePermissionsIncludedAttributes(in);
      }

      @Override
      public AffiliatePermissionsIncludedAttributes[] newArray(int size) {
         return new AffiliatePermissionsIncludedAttributes[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }
}
