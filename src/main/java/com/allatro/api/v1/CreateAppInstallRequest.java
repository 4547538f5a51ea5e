/*
 * Wraps an AppInstallRequestData under the JSON key "data", giving the outer body for creating an
 * app install through Gson, and parcels it as one nested Parcelable.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreateAppInstallRequest implements Parcelable {
    @SerializedName("data")
    private AppInstallRequestData data;

    public CreateAppInstallRequest() {
    }

    public AppInstallRequestData getData() {
        return this.data;
    }

    public void setData(AppInstallRequestData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CreateAppInstallRequest: {\n" +
            "  data=\"" + (this.data != null ? this.data.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null data writes a null marker and reads back as null; otherwise
        // AppInstallRequestData's CREATOR rebuilds its type then its attributes.
        dest.writeParcelable(this.data, flags);
    }

    CreateAppInstallRequest(Parcel in) {
        // The class loader is needed so readParcelable can resolve the nested class named in the
        // parcel.
        this.data = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<CreateAppInstallRequest> CREATOR = new Parcelable.Creator<CreateAppInstallRequest>() {
        @Override
        public CreateAppInstallRequest createFromParcel(Parcel parcel) {
            return new CreateAppInstallRequest(parcel);
        }

        @Override
        public CreateAppInstallRequest[] newArray(int size) {
            return new CreateAppInstallRequest[size];
        }
    };
}
