/*
 * Wraps an Affiliate, found under the JSON key attributes, on top of Entity's fields, and makes
 * the whole object Parcelable. Entity writes and reads its part first, and this class then appends
 * the Affiliate.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AffiliateData extends Entity implements Parcelable {

    @SerializedName("attributes")
    private Affiliate attributes;

    public AffiliateData() {

    }

    /* package */ AffiliateData(Parcel in) {
        // Must run first because Entity's entries come before attributes in the parcel.
        super(in);
        attributes = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<AffiliateData> CREATOR = new Creator<AffiliateData>() {
        @Override
        public AffiliateData createFromParcel(Parcel in) {
            return new AffiliateData(in);
        }

        @Override
        public AffiliateData[] newArray(int size) {
            return new AffiliateData[size];
        }
    };

    public Affiliate getAttributes() {
        return attributes;
    }

    public void setAttributes(Affiliate attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "AffiliateData: {" +
                "\n" + "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\"," +
                "\n" + "  @parent = " + super.toString() +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the Affiliate's class name and data, or a null marker, which
        // readParcelable uses with the given loader.
        dest.writeParcelable(attributes, flags);
    }
}
