/*
 * Represents a response that holds an array of service credential resources under "data", together
 * with the MetaResponse fields. Parent state is parcelled before the array.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCredentialsList extends MetaResponse implements android.os.Parcelable {

    @SerializedName("data")
    private ServiceCredentialsData[] data;

    public ServiceCredentialsList() {
    }

    public ServiceCredentialsData[] getData() {
        return this.data;
    }

    public void setData(ServiceCredentialsData[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServiceCredentialsList: {\n" +
            "  data=\"" + (data != null ? java.util.Arrays.deepToString(data) : "null") + "\",\n" +
            "  @parent = " + super.toString() +
            "\n}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel _out, int flags) {
        super.writeToParcel(_out, flags);
        // writeParcelableArray stores the length and, for each element, its class name and
        // contents. A null array is stored as length -1 and comes back as null.
        _out.writeParcelableArray(data, flags);
    }

    public static final Parcelable.Creator<ServiceCredentialsList> CREATOR =
        new Parcelable.Creator<ServiceCredentialsList>() {
            public ServiceCredentialsList createFromParcel(android.os.Parcel in) {
                return new ServiceCredentialsList(in);
            }

            public ServiceCredentialsList[] newArray(int size) {
                return new ServiceCredentialsList[size];
            }
        };

    ServiceCredentialsList(android.os.Parcel in) {
        super(in);
        // readParcelableArray returns Parcelable[], not ServiceCredentialsData[], so the loop
        // copies each element into a typed array with a cast. With three parcelled entries,
        // dataSrc has length 3 and data receives the same three objects in order.
        Parcelable[] dataSrc = in.readParcelableArray(getClass().getClassLoader());
        if(dataSrc != null) {
            this.data = new ServiceCredentialsData[dataSrc.length];
            for(int i = 0; i < dataSrc.length; i++) this.data[i] = (ServiceCredentialsData) dataSrc[i];
        }
    }
}
