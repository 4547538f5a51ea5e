/*
 * Holds the relationships of a permission group, here just the affiliate Relation read from the
 * JSON "affiliate" key. It has no parent model class, so writeToParcel and the Parcel constructor
 * deal only with that single nested Parcelable, which may be null on either side.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PermissionGroupRelations implements Parcelable {
    @SerializedName("affiliate")
    private Relation affiliate;

    public Relation getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(Relation affiliate) {
        this.affiliate = affiliate;
    }

    @Override
    public String toString() {
        String file = "";
        file += "PermissionGroupRelations: {\n";
        file += "  affiliate=\"" + (affiliate != null ? affiliate.toString() : "null") + "\"\n";
        file += "}";
        return file;
    }

    public PermissionGroupRelations() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(affiliate, flags);
    }

    PermissionGroupRelations(Parcel in) {
        // Uses this class's loader to resolve the Relation class named in the parcel; a null
        // written by writeToParcel reads back as null.
        affiliate = (Relation) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<PermissionGroupRelations> CREATOR = new Parcelable.Creator<PermissionGroupRelations>() {
        public PermissionGroupRelations createFromParcel(Parcel in) {
            return new PermissionGroupRelations(in);
        }

        @Override
        public PermissionGroupRelations[] newArray(int size) {
            return new PermissionGroupRelations[size];
        }
    };
}
