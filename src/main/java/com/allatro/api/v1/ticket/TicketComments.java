/*
 * Holds the list of ticket comments found under the JSON key "_items" and parcels it as one
 * parcelable array. The Parcel constructor copies the elements it reads into a TicketComment
 * array, because readParcelableArray returns untyped Parcelable elements.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * <h1>Ticket Comments</h1>
 * Ticket Comments model.
 */
public class TicketComments implements Parcelable {

    @SerializedName("_items")
    private TicketComment[] items;

    /**
     * Default constructor.
     */
    public TicketComments() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketComments(Parcel in) {
        // Returns null when a null array was written, in which case items stays null instead of
        // becoming an empty array.
        Parcelable[] items = in.readParcelableArray(getClass().getClassLoader());
        if(items != null) {
            this.items = new TicketComment[items.length];
            for (int i = 0; i < items.length; i++) {
                // Each element must be a TicketComment; writeToParcel writes only this field, so
                // that holds for parcels made by this class.
                this.items[i] = (TicketComment) items[i];
            }
        }
    }


    public TicketComment[] getItems() {
        return items;
    }

    public void setItems(TicketComment[] items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "TicketComments: {" + '\n' +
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

    public static final Creator<TicketComments> CREATOR = new Creator<TicketComments>() {
        @Override
        public TicketComments createFromParcel(Parcel in) {
            return new TicketComments(in);
        }

        @Override
        public TicketComments[] newArray(int size) {
            return new TicketComments[size];
        }
    };

}
