/*
 * Lists the targeting categories, each bound by Gson to a lowercase JSON string; TargetingData
 * parcels them by ordinal.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum TargetingCategory {

    @SerializedName("app_install")
    APP_INSTALL,

    @SerializedName("device")
    DEVICE,

    @SerializedName("location_type")
    LOCATION_TYPE,

    @SerializedName("reservation")
    RESERVATION

}
