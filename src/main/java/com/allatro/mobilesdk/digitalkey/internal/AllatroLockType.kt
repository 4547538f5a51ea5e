/*
 * Lists the lock vendors a reservation can carry, one constant for each vendor.
 */
package com.allatro.mobilesdk.digitalkey.internal

/** Lock vendor of a reservation's room, as the key creators know it. */
enum class AllatroLockType {
    ASSA_ABLOY,
    DORMAKABA,
    SALTO,
    IXVOBEX,
    KILT,
    MIWA,
    ONITY,
    OPEN_KEY
}
