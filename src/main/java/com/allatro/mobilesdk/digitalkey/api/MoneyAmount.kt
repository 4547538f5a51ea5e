/*
 * Gson-mapped money value: a Float amount with a currency code that may be null.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.google.gson.annotations.SerializedName

data class MoneyAmount(
    @SerializedName("amount") val amount: Float,
    @SerializedName("currencyCode") val currencyCode: String?
)
