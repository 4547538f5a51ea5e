/*
 * Holds everything known about one reservation in a single value: check-in and check-out times and
 * permissions, room, guest and hotel details, and payment and ID-verification status, plus a
 * derived full guest name.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime

/**
 * The last three flags are var with false defaults, so callers may omit them and update them in
 * place; because they sit in the primary constructor, changing one also changes equals, hashCode
 * and what copy carries over.
 */
data class Reservation(
    val id: String,
    val externalId: String?,
    val isAssaAbloyLock: Boolean,
    val checkInTime: Instant,
    val canCheckIn: Boolean,
    val checkOutTime: Instant,
    val canCheckOut: Boolean,
    val roomNumber: String,
    val roomDescription: String?,
    val isLockPresent: Boolean,
    val state: AllatroReservationState,
    val guestFirstName: String,
    val guestLastName: String,
    val guestEmail: String?,
    val hotelId: String,
    val hotelName: String,
    val hotelCity: String,
    val hotelTosUrl: String?,
    val hotelPhone: String?,
    val hotelPostalCode: String?,
    val hotelProvince: String?,
    val hotelAddress1: String?,
    val hotelAddress2: String?,
    val hotelCountry: String?,
    val hotelTimeZone: String?,
    val hotelCheckInTime: LocalTime?,
    val hotelExpeditedCheckInAllowed: Boolean,
    val creditCardState: CreditCardState,
    val idVerificationRequirement: IdVerificationRequirement,
    val idVerificationState: IdVerificationState,
    var isKeyCreated: Boolean = false,
    var isCheckInInProgress: Boolean = false,
    var isCheckOutInProgress: Boolean = false
) {
    /**
     * A helper property for easy access to the guest's full name.
     */
    val fullGuestName: String
        get() = "$guestFirstName $guestLastName"
}
