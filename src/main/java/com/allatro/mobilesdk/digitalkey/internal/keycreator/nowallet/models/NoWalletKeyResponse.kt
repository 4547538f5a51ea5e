/*
 * Gson model of a key response holding one string read from JSON field "key_material".
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.models

import com.google.gson.annotations.SerializedName

internal data class NoWalletKeyResponse(
  @SerializedName(value = "key_material") val keyMaterial: String
)
