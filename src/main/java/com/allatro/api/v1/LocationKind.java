/*
 * Lists the kinds of location, each tied by Gson to the snake_case string used in API JSON.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the available kinds of location types
 */
public enum LocationKind {
    /**
     * LocationType parcels this enum by ordinal, so inserting or reordering constants changes how
     * parceled values are read back.
     */
    @SerializedName( "guest_room" )
    GUEST_ROOM,

    @SerializedName( "guest_area" )
    GUEST_AREA,

    @SerializedName( "public_area" )
    PUBLIC_AREA,

    @SerializedName( "staff_area" )
    STAFF_AREA,

    @SerializedName( "other" )
    OTHER
}
