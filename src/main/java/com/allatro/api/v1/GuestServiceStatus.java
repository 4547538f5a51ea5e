package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps these values from the lowercase wire strings given in each SerializedName.
 */
public enum GuestServiceStatus {
    /**
     * No request specified
     */
    @SerializedName("not_specified")
    NOT_SPECIFIED,
    /**
     * Do not disturb room
     */
    @SerializedName("do_not_disturb")
    DO_NOT_DISTURB,
    /**
     * Make up the room
     */
    @SerializedName("make_up_room")
    MAKE_UP_ROOM
}
