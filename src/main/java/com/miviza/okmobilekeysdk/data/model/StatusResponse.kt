/*
 * Gson wrapper pairing a nullable success flag with the nested status data object.
 */
package com.miviza.okmobilekeysdk.data.model

import com.google.gson.annotations.SerializedName

data class StatusResponse(
    @SerializedName("data")
    val data: StatusDataResponse? = null,
    @SerializedName("success")
    val success: Boolean? = null
)
