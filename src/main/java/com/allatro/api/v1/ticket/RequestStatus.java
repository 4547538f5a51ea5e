/*
 * Gson maps JSON status text to these constants, and ServiceRequest parcels the ordinal and reads
 * it back through values(), so keep their order.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum RequestStatus {

    @SerializedName("new")
    NEW,

    @SerializedName("acknowledged")
    ACKNOWLEDGED,

    @SerializedName("assigned")
    ASSIGNED,

    @SerializedName("resolved")
    RESOLVED,

    @SerializedName("closed")
    CLOSED,

    @SerializedName("canceled")
    CANCELED;

}
