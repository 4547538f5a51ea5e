/*
 * Uses the same renaming as the reservation: affiliate-prefixed constructor values become plain
 * names. Nullability carries over, so phone, postal code, state, street lines, timezone and terms
 * URL may be missing, while id, name, city and country are always set.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.LocalTime

/**
 * The hotel (affiliate) of a reservation, built from the affiliate's attributes and read under the
 * guest-facing names.
 */
class Hotel(
    affiliateId: String,
    affiliateName: String,
    affiliatePhone: String?,
    affiliatePostalCode: String?,
    affiliateAddressState: String?,
    affiliateAddressCity: String,
    affiliateAddressStreet1: String?,
    affiliateAddressStreet2: String?,
    affiliateAddressCountry: String,
    affiliateTimezone: String?,
    affiliateTosUrl: String?,
    val checkInTime: LocalTime?,
    expeditedCheckinEnabled: Boolean
) {
    val id: String = affiliateId
    val hotelName: String = affiliateName
    val phone: String? = affiliatePhone
    val postalCode: String? = affiliatePostalCode
    /**
     * The address state is read as province.
     */
    val province: String? = affiliateAddressState
    val city: String = affiliateAddressCity
    val address1: String? = affiliateAddressStreet1
    val address2: String? = affiliateAddressStreet2
    val country: String = affiliateAddressCountry
    val timezone: String? = affiliateTimezone
    val tosUrl: String? = affiliateTosUrl
    /**
     * checkinEnabled is read as expeditedCheckInRequestEnabled.
     */
    val expeditedCheckInRequestEnabled: Boolean = expeditedCheckinEnabled
}
