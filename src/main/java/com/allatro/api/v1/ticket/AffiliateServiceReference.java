/*
 * Pairs a service identifier with a weight, as Gson reads them from the service and weight keys,
 * and parcels the two in that order.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A JSON representation of a weighted reference to an affiliate service.
 */
public class AffiliateServiceReference implements Parcelable {
    @SerializedName("service")
    private String service;
    @SerializedName("weight")
    private int weight;

    /**
     * Used by Gson; service starts null and weight 0 until set.
     */
    public AffiliateServiceReference() {
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "AffiliateServiceReference: {\n" +
                "  service=\"" + service + "\",\n" +
                "  weight=\"" + weight + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<AffiliateServiceReference> CREATOR =
            new Parcelable.Creator<AffiliateServiceReference>() {
                // CREATOR is the public static hook Android uses to rebuild references, including
                // those read as elements of an AffiliateServiceGroup's services array.
                @Override
                public AffiliateServiceReference createFromParcel(Parcel in) {
                    return new AffiliateServiceReference(in);
                }

                @Override
                public AffiliateServiceReference[] newArray(int size) {
                    return new AffiliateServiceReference[size];
                }
            };

    /**
     * Reads the string, then the int, mirroring writeToParcel; swapping either side would misread
     * both fields.
     */
    AffiliateServiceReference(Parcel in) {
        service = in.readString();
        weight = in.readInt();
    }

    /**
     * Zero: no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null service string is written as null and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(service);
        out.writeInt(weight);
    }
}
