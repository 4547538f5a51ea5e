/*
 * Wraps a single AppInstallData under the JSON key "data" for Gson, and moves the wrapper through
 * a Parcel by delegating to the nested object's own parceling.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppInstallResponse implements Parcelable {
    @SerializedName("data")
    private AppInstallData data;

    public AppInstallResponse() {
    }

    public AppInstallData getData() {
        return this.data;
    }

    public void setData(AppInstallData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Absent data prints as the text null instead of being dereferenced.
        return "AppInstallResponse: {\n" +
            "  data=\"" + (this.data != null ? this.data.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the nested object's class name before its fields so
        // readParcelable can rebuild the right type; a null data writes a null marker and reads
        // back as null.
        dest.writeParcelable(this.data, flags);
    }

    AppInstallResponse(Parcel in) {
        this.data = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AppInstallResponse> CREATOR = new Parcelable.Creator<AppInstallResponse>() {
        @Override
        public AppInstallResponse createFromParcel(Parcel parcel) {
            return new AppInstallResponse(parcel);
        }

        @Override
        public AppInstallResponse[] newArray(int size) {
            return new AppInstallResponse[size];
        }
    };
}
