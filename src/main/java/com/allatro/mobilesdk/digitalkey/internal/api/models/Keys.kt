/*
 * Key and reservation models for the key creators. Two helpers derive a key's keystore entry name
 * and shorten creation info to a plain key.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

data class AllatroKey(
    val keyId: String,
    val reservationId: String
)

/** A key just created on the backend, with the URL its key material is fetched from. */
data class AllatroKeyCreationInfo(
    val keyId: String,
    val reservationId: String,
    val keyRetrievalUrl: String?
)

/** A reservation as the key creators need it; built with the location id as hotelId. */
class AllatroReservation(
    reservationId: String,
    val externalReservationId: String,
    hotelId: String,
    val lockType: AllatroLockType
) {
    val id: String = reservationId
    val locationId: String = hotelId

    /**
     * Prints the stored id and locationId, which are the names that the constructor's
     * reservationId and hotelId are kept under.
     */
    override fun toString() = "AllatroReservation(id=$id, externalReservationId=$externalReservationId, locationId=$locationId, lockType=$lockType)"
}

/** Name under which the key's material is kept in the keystore. */
fun AllatroKey.getKeystoreId(): String = "key_${reservationId}_$keyId"

/**
 * Drops keyRetrievalUrl. The result's keystore name depends only on the two ids it keeps, so
 * reservation r1 with key k9 gives key_r1_k9.
 */
fun AllatroKeyCreationInfo.toAllatroKey(): AllatroKey = AllatroKey(keyId, reservationId)
