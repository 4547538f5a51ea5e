/*
 * Holds the list of ticket detail responses found under the JSON key "_items" and carries it as a
 * Parcelable. The array is written in a single writeParcelableArray call. The Parcel constructor
 * copies the returned untyped elements into a TicketDetailsResponse array.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Ticket Details Response model.
 */
public class TicketDetailsListResponse implements Parcelable {

    @SerializedName("_items")
    private TicketDetailsResponse[] items;

    /**
     * Default constructor.
     */
    public TicketDetailsListResponse() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketDetailsListResponse(Parcel in) {
        // A null array written by writeToParcel comes back as null here, and items is then left
        // null.
        Parcelable[] items = in.readParcelableArray(getClass().getClassLoader());
        if(items != null) {
            this.items = new TicketDetailsResponse[items.length];
            for (int i = 0; i < items.length; i++) {
                // The cast requires each element to be a TicketDetailsResponse, which holds for
                // parcels this class wrote from its typed field.
                this.items[i] = (TicketDetailsResponse) items[i];
            }
        }
    }


    public TicketDetailsResponse[] getItems() {
        return items;
    }

    public void setItems(TicketDetailsResponse[] items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // deepToString prints each element through its own toString.
        return "TicketDetailsListResponse: {" + '\n' +
                "  items=\"" + (items != null ? Arrays.deepToString(items) : "null") + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(items, flags);
    }

    public static final Creator<TicketDetailsListResponse> CREATOR = new Creator<TicketDetailsListResponse>() {
        @Override
        public TicketDetailsListResponse createFromParcel(Parcel in) {
            return new TicketDetailsListResponse(in);
        }

        @Override
        public TicketDetailsListResponse[] newArray(int size) {
            return new TicketDetailsListResponse[size];
        }
    };

}
