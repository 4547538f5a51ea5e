/*
 * Gson maps severity text here, and ServiceRequest parcels these by ordinal, so their order
 * matters.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum RequestSeverity {

    @SerializedName("normal")
    NORMAL,

    @SerializedName("warning")
    WARNING,

    @SerializedName("critical")
    CRITICAL;

}
