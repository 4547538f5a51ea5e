/*
 * Lists the ticket statuses and the lowercase JSON string Gson maps to and from each constant;
 * ticket responses parcel these by ordinal, so constant order matters.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * String enumeration of all possible ticket statuses
 */
public enum TicketStatus {
    @SerializedName("new")
    NEW,
    @SerializedName("acknowledged")
    ACKNOWLEDGED,
    @SerializedName("assigned")
    ASSIGNED,
    @SerializedName("closed")
    CLOSED,
    @SerializedName("canceled")
    CANCELED,
    @SerializedName("resolved")
    RESOLVED
}
