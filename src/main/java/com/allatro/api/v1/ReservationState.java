/*
 * Lists reservation lifecycle states. Gson maps each lowercase JSON string to its constant, for
 * example "pre_checked_in" to PRE_CHECKED_IN.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum ReservationState {
    @SerializedName("pending") PENDING,
    @SerializedName("reserved") RESERVED,
    @SerializedName("pre_checked_in") PRE_CHECKED_IN,
    @SerializedName("checked_in") CHECKED_IN,
    @SerializedName("checked_out") CHECKED_OUT,
    @SerializedName("archived") ARCHIVED,
    @SerializedName("canceled") CANCELED

}
