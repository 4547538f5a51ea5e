/*
 * Constructor parameters without val are copied once into renamed read-only properties, so only
 * the guest-facing names exist on the object. Every property is fixed at construction except
 * isLockPresent, which is worked out from lockType on each read.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

/**
 * A guest's reservation with its room, hotel and what check-in asks for. Built from the backend's
 * names (uid, keyType, checkInDate, locationName…) and read under the guest-facing ones (id,
 * lockType, checkInTime, room…).
 */
class AllatroReservationWithDetails(
    uid: String,
    externalReservationId: String,
    val confirmationId: String?,
    keyType: AllatroReservationKeyType,
    checkInDate: Instant,
    checkOutDate: Instant,
    val canCheckIn: Boolean,
    val canCheckOut: Boolean,
    locationName: String,
    locationDescription: String?,
    val state: AllatroReservationState,
    val guest: Guest,
    val hotel: Hotel,
    val creditCardRequirement: AllatroCreditCardRequirement,
    val idVerificationRequirement: IdVerificationRequirement,
    isIdVerified: Boolean
) {
    /**
     * Example: uid "r1" is read back as id "r1"; there is no uid property.
     */
    val id: String = uid
    val externalId: String = externalReservationId
    val lockType: AllatroReservationKeyType = keyType
    val checkInTime: Instant = checkInDate
    val checkOutTime: Instant = checkOutDate
    val room: String = locationName
    /**
     * Nullable like its source, while room never is.
     */
    val roomDescription: String? = locationDescription
    /** A room (location) with a lock is assigned to the reservation. */
    val isLockPresent: Boolean get() = lockType != AllatroReservationKeyType.NONE
    val idIsVerified: Boolean = isIdVerified

    /**
     * Prints only identifiers, state, lock type and room; guest, hotel and requirements are left
     * out.
     */
    override fun toString() = "AllatroReservationWithDetails(id=$id, externalId=$externalId, state=$state, lockType=$lockType, room=$room)"
}
