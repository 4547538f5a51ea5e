/*
 * Represents a response that holds one service credential resource under "data", along with the
 * MetaResponse fields. It parcels the parent's fields first and then the nested
 * ServiceCredentialsData, and it reads them back in that order through super(in).
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCredentialsDetails extends MetaResponse implements android.os.Parcelable {

    @SerializedName("data")
    private ServiceCredentialsData data;

    public ServiceCredentialsDetails() {
    }

    public ServiceCredentialsData getData() {
        return this.data;
    }

    public void setData(ServiceCredentialsData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServiceCredentialsDetails: {\n" +
            "  data=\"" + (data != null ? data.toString() : "null") + "\",\n" +
            "  @parent = " + super.toString() +
            "\n}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel _out, int flags) {
        super.writeToParcel(_out, flags);
        // A null data field is written as a null marker and comes back as null.
        _out.writeParcelable(data, flags);
    }

    /**
     * Android reads this field by name to rebuild the object. newArray returns null slots.
     */
    public static final Parcelable.Creator<ServiceCredentialsDetails> CREATOR =
        new Parcelable.Creator<ServiceCredentialsDetails>() {
            public ServiceCredentialsDetails createFromParcel(android.os.Parcel in) {
                return new ServiceCredentialsDetails(in);
            }

            public ServiceCredentialsDetails[] newArray(int size) {
                return new ServiceCredentialsDetails[size];
            }
        };

    ServiceCredentialsDetails(android.os.Parcel in) {
        super(in);
        this.data = (ServiceCredentialsData) in.readParcelable(getClass().getClassLoader());
    }
}
