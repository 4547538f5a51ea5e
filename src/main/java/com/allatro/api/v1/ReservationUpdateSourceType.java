/*
 * Names the source of a reservation update. Gson matches each JSON string, such as
 * "self_provision", to its constant.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum ReservationUpdateSourceType {

    @SerializedName("pms") PMS,
    @SerializedName("mobile") MOBILE,
    @SerializedName("gems") GEMS,
    @SerializedName("self_provision") SELF_PROVISION,
    @SerializedName("device") DEVICE

}
