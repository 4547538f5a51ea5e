/*
 * Gson model carrying a single optional key string, defaulting to null.
 */
package com.miviza.okmobilekeysdk.data.model.testmodule

import com.google.gson.annotations.SerializedName

data class OpenData(
    @SerializedName("key")
    val key: String? = null
)
