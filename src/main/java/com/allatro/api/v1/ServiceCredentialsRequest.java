/*
 * Wraps a single service credential resource as a JSON object whose only key is "data". No parent
 * state is involved, so its Parcel form is just the nested resource.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCredentialsRequest implements android.os.Parcelable {

    @SerializedName("data")
    private ServiceCredentialsData data;

    public ServiceCredentialsRequest() {
    }

    public ServiceCredentialsData getData() {
        return this.data;
    }

    public void setData(ServiceCredentialsData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServiceCredentialsRequest: {\n" +
            "  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
            "}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel _out, int flags) {
        // Writes the nested resource with its class name, so the constructor can rebuild it
        // through the CREATOR of ServiceCredentialsData. A null value is kept as null.
        _out.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<ServiceCredentialsRequest> CREATOR =
        new Parcelable.Creator<ServiceCredentialsRequest>() {
            public ServiceCredentialsRequest createFromParcel(android.os.Parcel in) {
                return new ServiceCredentialsRequest(in);
            }

            public ServiceCredentialsRequest[] newArray(int size) {
                return new ServiceCredentialsRequest[size];
            }
        };

    ServiceCredentialsRequest(android.os.Parcel in) {
        this.data = (ServiceCredentialsData) in.readParcelable(getClass().getClassLoader());
    }
}
