/*
 * The data object of the verification response. It holds an attributes object with the status,
 * plus id and type strings, which Gson reads from the keys attributes, id and type. It extends no
 * base class. It parcels attributes first, then id, then type, and the Parcel constructor reads in
 * the same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NorrilinVerificationResponseData implements Parcelable {

    public NorrilinVerificationResponseData() {
    }

    @SerializedName("attributes")
    private NorrilinVerificationResponseAttributes attributes;

    public NorrilinVerificationResponseAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(NorrilinVerificationResponseAttributes attributes) {
        this.attributes = attributes;
    }

    @SerializedName("id")
    private String id;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("type")
    private String type;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // attributes prints through its own toString. A null id or type prints as null inside the
        // quotes.
        return "NorrilinVerificationResponseData: {\n" +
                "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
                "  id=\"" + id + "\",\n" +
                "  type=\"" + type + "\"\n" +
                "}";
    }

    // region Parcelable

    NorrilinVerificationResponseData(Parcel in) {
        // The order must mirror writeToParcel: the Parcelable first, then id, then type. id and
        // type are both strings, so swapping them would not throw but would exchange their values.
        attributes = in.readParcelable(getClass().getClassLoader());
        id = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null attributes object writes a null marker, which readParcelable turns back into
        // null.
        dest.writeParcelable(this.attributes, flags);
        dest.writeString(this.id);
        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this field by name. newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<NorrilinVerificationResponseData> CREATOR = new Parcelable.Creator<NorrilinVerificationResponseData>() {
        @Override
        public NorrilinVerificationResponseData createFromParcel(Parcel source) {
            return new NorrilinVerificationResponseData(source);
        }

        @Override
        public NorrilinVerificationResponseData[] newArray(int size) {
            return new NorrilinVerificationResponseData[size];
        }
    };

    // endregion
}
