/*
 * Gson maps room status text, such as "out_of_service", to these three constants.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum RoomStatus {

    @SerializedName("vacant")
    VACANT,

    @SerializedName("occupied")
    OCCUPIED,

    @SerializedName("out_of_service")
    OUT_OF_SERVICE;

}
