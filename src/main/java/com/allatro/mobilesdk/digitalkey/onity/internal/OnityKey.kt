/*
 * Auth code and optional location list, named for Gson as auth_code and location_list.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.google.gson.annotations.SerializedName

data class OnityKey(
    @SerializedName("auth_code")
    val authCode: String,
    @SerializedName("location_list")
    val locations: List<String>?
)
