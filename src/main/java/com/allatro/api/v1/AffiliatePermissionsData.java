/*
 * Stands for a permission entry's JSON:API identifier and adds no fields, so its Parcel holds only
 * the id and type that Entity writes. Its own CREATOR makes readParcelable return this class
 * rather than a plain Entity.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One user-permission entry of an affiliate; its permission group comes in the response's included array.
 */
public class AffiliatePermissionsData extends Entity implements Parcelable {
    public AffiliatePermissionsData() {
    }

    protected AffiliatePermissionsData(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "AffiliatePermissionsData: {\n" +
                "  @parent = " + super.toString() + "\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates whole; any field added here must be written after this call and read after
        // super(in).
        super.writeToParcel(dest, flags);
    }

    public static final Creator<AffiliatePermissionsData> CREATOR = new Creator<AffiliatePermissionsData>() {
        @Override
        public AffiliatePermissionsData createFromParcel(Parcel in) {
            return new AffiliatePermissionsData(in);
        }

        @Override
        public AffiliatePermissionsData[] newArray(int size) {
            return new AffiliatePermissionsData[size];
        }
    };
}
