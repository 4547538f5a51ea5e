/*
 * Gson-mapped response carrying an optional success flag and optional string-keyed data.
 */
package com.miviza.v2programmer.model.publickey

import com.google.gson.annotations.SerializedName

data class BatteryResponses (

   @SerializedName("data" ) val data : Map<String,String>? = null,
   @SerializedName("success" ) val success : Boolean? = null

)
