/*
 * Holds a reservation's card as a token, type, first six and last four digits, and expiry.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

data class ReservationCcInfo(
    val cardToken: String,
    val cardType: String,
    val first6Digits: String,
    val last4Digits: String,
    val expirationMonth: Int,
    val expirationYear: Int
)
