/*
 * Holds the "type" and "attributes" members of a request body, which Gson reads and writes by
 * those serialized names, and lets the same object cross Android component boundaries as a Parcel.
 * writeToParcel and the Parcel constructor must handle the two fields in the same order, type then
 * attributes, because a Parcel carries no field names.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppInstallRequestData implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("attributes")
    private AppInstall attributes;

    public AppInstallRequestData() {
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AppInstall getAttributes() {
        return this.attributes;
    }

    public void setAttributes(AppInstall attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "AppInstallRequestData: {\n" +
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
        dest.writeString(this.type);
        dest.writeParcelable(this.attributes, flags);
    }

    AppInstallRequestData(Parcel in) {
        this.type = in.readString();
        // readParcelable returns null when writeParcelable was given a null attributes, so a
        // missing nested object round-trips as null; the class loader lets it resolve the class
        // name stored in the parcel.
        this.attributes = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild instances and sized arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<AppInstallRequestData> CREATOR = new Parcelable.Creator<AppInstallRequestData>() {
        @Override
        public AppInstallRequestData createFromParcel(Parcel parcel) {
            return new AppInstallRequestData(parcel);
        }

        @Override
        public AppInstallRequestData[] newArray(int size) {
            return new AppInstallRequestData[size];
        }
    };
}
