/*
 * Gson model for the key data: key material, room number and common door identifiers.
 */
package com.allatro.mobilesdk.digitalkey.ixvobex.internal.models

import com.google.gson.annotations.SerializedName

data class IxvobexKeyInfo(
    @SerializedName("keyMaterial") val key: String,
    @SerializedName("roomNumber") val roomNumber: String,
    @SerializedName("commonDoors") val commonDoors: List<String>
)
