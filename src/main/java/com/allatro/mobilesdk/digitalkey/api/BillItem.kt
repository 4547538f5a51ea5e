/*
 * Gson model of one bill line: an amount and a date, plus an optional description, transaction
 * code and original room, with JSON names bound to the fields.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDate

data class BillItem(
    @field:SerializedName("amount")
    val amount: MoneyAmount,

    @field:SerializedName("date")
    val date: LocalDate,

    @field:SerializedName("description")
    val itemDescription: String?,

    @field:SerializedName("transactionCode")
    val transactionCode: String?,

    @field:SerializedName("originalRoom")
    val originalRoom: String?
)
