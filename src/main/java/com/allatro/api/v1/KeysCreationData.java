/*
 * Forms the data element of a key creation request: a type string plus a KeysAppInstall as its
 * attributes. Unlike KeyUpdateData, it does not extend Entity, so it keeps its own type field and
 * its parcel holds only these two values.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeysCreationData implements Parcelable {

    @SerializedName("type")
    private String type;

    @SerializedName("attributes")
    private KeysAppInstall attributes;

    public KeysCreationData() {
    }

    KeysCreationData(Parcel in) {
        // Order matters here: the type is read first as a string, then the attributes object,
        // matching the order in writeToParcel.
        type = in.readString();
        attributes = in.readParcelable(getClass().getClassLoader());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public KeysAppInstall getAttributes() {
        return attributes;
    }

    public void setAttributes(KeysAppInstall attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // The nested attributes print over several lines through their own toString.
        return "KeysCreationData: {\n" +
                "  type=\"" + type + "\",\n" +
                "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(attributes, flags);
    }

    public static final Creator<KeysCreationData> CREATOR = new Creator<KeysCreationData>() {
        @Override
        public KeysCreationData createFromParcel(Parcel in) {
            return new KeysCreationData(in);
        }

        @Override
        public KeysCreationData[] newArray(int size) {
            return new KeysCreationData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
