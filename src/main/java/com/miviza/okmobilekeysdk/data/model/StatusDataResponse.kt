/*
 * Gson model for the inner data object of a status response, with every field optional.
 */
package com.miviza.okmobilekeysdk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys stay null; only temp_token is renamed, to tempToken.
 */
data class StatusDataResponse(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("temp_token")
    val tempToken: String? = null,
    @SerializedName("file")
    val file: String? = null,
    @SerializedName("line")
    val line: Int? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("version")
    val version: String? = null
)
