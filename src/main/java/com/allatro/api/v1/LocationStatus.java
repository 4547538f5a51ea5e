package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the possible statuses of a room location
 */
public enum LocationStatus {
    /**
     * The order of these constants matters to Location's Parcel code, which stores the ordinal.
     */
    @SerializedName("vacant")
    VACANT,

    @SerializedName("occupied")
    OCCUPIED,

    @SerializedName("out_of_service")
    OUT_OF_SERVICE
}
