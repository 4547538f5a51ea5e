/*
 * Wraps a DeviceData under the JSON key "data" for Gson, and carries it through a Parcel as a
 * single nested object, so the parcel holds the class name followed by whatever DeviceData writes.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreateDeviceRequest implements Parcelable {
    @SerializedName("data")
    private DeviceData data;

    public CreateDeviceRequest() {
    }

    public DeviceData getData() {
        return this.data;
    }

    public void setData(DeviceData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Absent data prints as the text null rather than being dereferenced.
        return "CreateDeviceRequest: {\n" +
            "  data=\"" + (this.data != null ? this.data.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null data writes a null marker, and the constructor then reads back null.
        dest.writeParcelable(this.data, flags);
    }

    CreateDeviceRequest(Parcel in) {
        this.data = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<CreateDeviceRequest> CREATOR = new Parcelable.Creator<CreateDeviceRequest>() {
        @Override
        public CreateDeviceRequest createFromParcel(Parcel parcel) {
            return new CreateDeviceRequest(parcel);
        }

        @Override
        public CreateDeviceRequest[] newArray(int size) {
            return new CreateDeviceRequest[size];
        }
    };
}
