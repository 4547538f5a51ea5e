/*
 * Gson model of a guest bill: its line items and current balance.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.google.gson.annotations.SerializedName

data class Folio(
    @field:SerializedName("billItems")
    val billItems: List<BillItem>,

    @field:SerializedName("currentBalance")
    val currentBalance: MoneyAmount
)
