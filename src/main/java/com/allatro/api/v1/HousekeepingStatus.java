package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps each value from its SerializedName string; UNKNOWN and UNSPECIFIED are separate wire
 * values.
 */
public enum HousekeepingStatus {
    /**
     * Status of room is unknown
     */
    @SerializedName("unknown")
    UNKNOWN,
    /**
     * Status of room is clean
     */
    @SerializedName("clean")
    CLEAN,
    /**
     * Status of room is dirty
     */
    @SerializedName("dirty")
    DIRTY,
    /**
     * Status of room needs inspection
     */
    @SerializedName("needs_inspection")
    NEEDS_INSPECTION,
    /**
     * Status has not been specified
     */
    @SerializedName("unspecified")
    UNSPECIFIED
}
