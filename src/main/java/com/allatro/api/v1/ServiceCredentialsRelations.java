/*
 * Links a service credential to its credential type and to a device, each as a Relation that Gson
 * fills from the "service_credential_type" and "device" keys. No parent state is involved.
 * writeToParcel writes the two links in a fixed order, and the Parcel constructor reads them back
 * in that order.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCredentialsRelations implements android.os.Parcelable {

    @SerializedName("service_credential_type")
    private Relation serviceCredentialType;

    @SerializedName("device")
    private Relation device;

    public ServiceCredentialsRelations() {
    }

    public Relation getServiceCredentialType() {
        return this.serviceCredentialType;
    }

    public void setServiceCredentialType(Relation serviceCredentialType) {
        this.serviceCredentialType = serviceCredentialType;
    }

    public Relation getDevice() {
        return this.device;
    }

    public void setDevice(Relation device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "ServiceCredentialsRelations: {\n" +
            "  serviceCredentialType=\"" + (serviceCredentialType != null ? serviceCredentialType.toString() : "null") + "\",\n" +
            "  device=\"" + (device != null ? device.toString() : "null") + "\"\n" +
            "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Both fields are Relation, so reversing the order on one side only would not fail. It would
     * silently swap the type and the device.
     */
    public void writeToParcel(android.os.Parcel _out, int flags) {
        _out.writeParcelable(serviceCredentialType, flags);
        _out.writeParcelable(device, flags);
    }

    public static final Parcelable.Creator<ServiceCredentialsRelations> CREATOR =
        new Parcelable.Creator<ServiceCredentialsRelations>() {
            public ServiceCredentialsRelations createFromParcel(android.os.Parcel in) {
                return new ServiceCredentialsRelations(in);
            }

            public ServiceCredentialsRelations[] newArray(int size) {
                return new ServiceCredentialsRelations[size];
            }
        };

    /**
     * Either link may be null. A null written as a null marker is restored as null, and toString
     * then prints null for it.
     */
    ServiceCredentialsRelations(android.os.Parcel in) {
        this.serviceCredentialType = (Relation) in.readParcelable(getClass().getClassLoader());
        this.device = (Relation) in.readParcelable(getClass().getClassLoader());
    }
}
