/*
 * Wraps the array of service groups that Gson reads from a listing response's _items key, and
 * moves it across Android parcels as a single parcelable array.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A JSON representation of an {@link AffiliateServiceGroup} listing.
 */
public class AffiliateServiceGroupListResponse implements Parcelable {
    /**
     * Stays null when the response has no _items key.
     */
    @SerializedName("_items")
    private AffiliateServiceGroup[] items;

    public AffiliateServiceGroupListResponse() {
    }

    public AffiliateServiceGroup[] getItems() {
        return items;
    }

    public void setItems(AffiliateServiceGroup[] items) {
        this.items = items;
    }

    /**
     * Prints each group's full dump through deepToString, or the text null if the array is absent.
     */
    @Override
    public String toString() {
        return "AffiliateServiceGroupListResponse: {\n" +
                "  items=\"" + (items != null ? Arrays.deepToString(items) : "null") + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<AffiliateServiceGroupListResponse> CREATOR =
            new Parcelable.Creator<AffiliateServiceGroupListResponse>() {
                @Override
                public AffiliateServiceGroupListResponse createFromParcel(Parcel in) {
                    return new AffiliateServiceGroupListResponse(in);
                }

                @Override
                public AffiliateServiceGroupListResponse[] newArray(int size) {
                    return new AffiliateServiceGroupListResponse[size];
                }
            };

    /**
     * The parcel yields a Parcelable[], so each entry is cast into a new typed array of the same
     * length. A null array stays null, and an empty one becomes a zero-length items array.
     */
    AffiliateServiceGroupListResponse(Parcel in) {
        Parcelable[] parcels = in.readParcelableArray(getClass().getClassLoader());
        if (parcels != null) {
            items = new AffiliateServiceGroup[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                items[i] = (AffiliateServiceGroup) parcels[i];
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the array; its elements write themselves with the given flags, in the format the
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(items, flags);
    }
}
