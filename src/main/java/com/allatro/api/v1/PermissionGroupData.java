/*
 * Models a permission group entity: the Entity fields, plus attributes of type
 * AffiliatePermissionsIncludedAttributes and a relationships object that links the group to its
 * affiliate. Gson fills the two fields from the "attributes" and "relationships" keys. Parceling
 * writes the Entity fields, then attributes, then relationships, and the Parcel constructor reads
 * them back in exactly that order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PermissionGroupData extends Entity implements Parcelable {
    @SerializedName("attributes")
    private AffiliatePermissionsIncludedAttributes attributes;

    @SerializedName("relationships")
    private PermissionGroupRelations relationships;

    public AffiliatePermissionsIncludedAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(AffiliatePermissionsIncludedAttributes attributes) {
        this.attributes = attributes;
    }

    public PermissionGroupRelations getRelationships() {
        return relationships;
    }

    public void setRelationships(PermissionGroupRelations relationships) {
        this.relationships = relationships;
    }

    @Override
    public String toString() {
        String file = "";
        file += "PermissionGroupData: {\n";
        file += "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n";
        // Each nested object is printed through its own toString, so the output nests the
        // relationship block inside this one.
        file += "  relationships=\"" + (relationships != null ? relationships.toString() : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public PermissionGroupData() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(attributes, flags);
        // relationships must stay after attributes here and in the constructor; the reads cast to
        // different types, so swapping only one side can throw ClassCastException when the object
        // is unparceled.
        out.writeParcelable(relationships, flags);
    }

    PermissionGroupData(Parcel in) {
        super(in);
        attributes = (AffiliatePermissionsIncludedAttributes) in.readParcelable(getClass().getClassLoader());
        relationships = (PermissionGroupRelations) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<PermissionGroupData> CREATOR = new Parcelable.Creator<PermissionGroupData>() {
        public PermissionGroupData createFromParcel(Parcel in) {
            return new PermissionGroupData(in);
        }

        @Override
        public PermissionGroupData[] newArray(int size) {
            return new PermissionGroupData[size];
        }
    };
}
