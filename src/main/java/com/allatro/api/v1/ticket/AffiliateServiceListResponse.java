/*
 * Wraps the array of affiliate services that Gson reads from a listing response's _items key, and
 * carries it between Android components as one parcelable array.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A JSON representation of an {@link AffiliateService} listing.
 */
public class AffiliateServiceListResponse implements Parcelable {
    /**
     * Stays null if the JSON lacks _items.
     */
    @SerializedName("_items")
    private AffiliateService[] items;

    public AffiliateServiceListResponse() {
    }

    public AffiliateService[] getItems() {
        return items;
    }

    public void setItems(AffiliateService[] items) {
        this.items = items;
    }

    /**
     * deepToString prints each service's multi-line dump in order; a null array prints as the text
     * null.
     */
    @Override
    public String toString() {
        return "AffiliateServiceListResponse: {\n" +
                "  items=\"" + (items != null ? Arrays.deepToString(items) : "null") + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<AffiliateServiceListResponse> CREATOR =
            new Parcelable.Creator<AffiliateServiceListResponse>() {
                @Override
                public AffiliateServiceListResponse createFromParcel(Parcel in) {
                    return new AffiliateServiceListResponse(in);
                }

                @Override
                public AffiliateServiceListResponse[] newArray(int size) {
                    return new AffiliateServiceListResponse[size];
                }
            };

    /**
     * Copies the generic Parcelable[] into a typed AffiliateService array one element at a time,
     * since the array cannot be cast as a whole. A null array leaves items null.
     */
    AffiliateServiceListResponse(Parcel in) {
        Parcelable[] parcels = in.readParcelableArray(getClass().getClassLoader());
        if (parcels != null) {
            items = new AffiliateService[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                items[i] = (AffiliateService) parcels[i];
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only write, matched by the single read in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(items, flags);
    }
}
