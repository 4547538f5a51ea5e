/*
 * Wraps an AppInstallUpdateData under the JSON key "data", forming the outer body of an app
 * install update for Gson, and parcels it by delegating to the nested object.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppInstallUpdateRequest implements Parcelable {
    @SerializedName("data")
    private AppInstallUpdateData data;

    public AppInstallUpdateRequest() {
    }

    public AppInstallUpdateData getData() {
        return this.data;
    }

    public void setData(AppInstallUpdateData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Absent data prints as the text null, without calling into it.
        return "AppInstallUpdateRequest: {\n" +
            "  data=\"" + (this.data != null ? this.data.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null data is written as a null marker and comes back as null in the constructor below;
        // otherwise the nested class's CREATOR rebuilds it from its Entity part and attributes.
        dest.writeParcelable(this.data, flags);
    }

    AppInstallUpdateRequest(Parcel in) {
        this.data = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AppInstallUpdateRequest> CREATOR = new Parcelable.Creator<AppInstallUpdateRequest>() {
        @Override
        public AppInstallUpdateRequest createFromParcel(Parcel parcel) {
            return new AppInstallUpdateRequest(parcel);
        }

        @Override
        public AppInstallUpdateRequest[] newArray(int size) {
            return new AppInstallUpdateRequest[size];
        }
    };
}
