/*
 * Holds one reservation's room, guest, hotel and check-in/check-out details as immutable values,
 * alongside the SDK's reservation state, credit-card requirement and ID-verification requirement.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import org.threeten.bp.Instant

/**
 * As a data class, it compares by all its properties and copy() can change single ones. Check-in
 * and check-out times are Instant values, while the hotel's check-in time is an optional String.
 * Only the nullable properties may be left out.
 */
data class ReservationEntity(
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
    val hotelCheckInTime: String?,
    val hotelExpeditedCheckInAllowed: Boolean,
    val creditCardRequirement: AllatroCreditCardRequirement,
    val idVerificationRequirement: IdVerificationRequirement,
    val idVerified: Boolean,
)
