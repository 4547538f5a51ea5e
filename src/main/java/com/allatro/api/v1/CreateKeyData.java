/*
 * Pairs a type string with a KeyCreate attributes object under the Gson keys "type" and
 * "attributes", and parcels them in that order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreateKeyData implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("attributes")
    private KeyCreate attributes;

    public CreateKeyData() {
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public KeyCreate getAttributes() {
        return this.attributes;
    }

    public void setAttributes(KeyCreate attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Nested attributes are inserted through their own toString, with the text null printed
        // when absent.
        return "CreateKeyData: {\n" +
            "  type=\"" + this.type + "\",\n" +
            "  attributes=\"" + (this.attributes != null ? this.attributes.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string goes first and the nested object second, and the constructor reads them in
        // the same order; a null attributes is written as a null marker that reads back as null.
        dest.writeString(this.type);
        dest.writeParcelable(this.attributes, flags);
    }

    CreateKeyData(Parcel in) {
        this.type = in.readString();
        this.attributes = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android finds this static CREATOR by name to rebuild single instances and sized arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<CreateKeyData> CREATOR = new Parcelable.Creator<CreateKeyData>() {
        @Override
        public CreateKeyData createFromParcel(Parcel parcel) {
            return new CreateKeyData(parcel);
        }

        @Override
        public CreateKeyData[] newArray(int size) {
            return new CreateKeyData[size];
        }
    };
}
