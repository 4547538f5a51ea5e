/*
 * Gson request body with payload, module_id and mobile_key_id; field names match their JSON keys
 * exactly.
 */
package com.miviza.okmobilekeysdk.data.model.testmodule

import com.google.gson.annotations.SerializedName

data class TestOpenRequest(
    @SerializedName("payload")
    val payload: String? = null,
    @SerializedName("module_id")
    val module_id: String? = null,
    @SerializedName("mobile_key_id")
    val mobile_key_id: Int? = null
)
