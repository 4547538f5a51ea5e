/*
 * Gson-mapped key data, holding an auth code and an optional list of rooms.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

import com.google.gson.annotations.SerializedName

data class OpenKey(
    @SerializedName("auth_code") val authCode: String,
    @SerializedName("room") val room: List<String>?
)
