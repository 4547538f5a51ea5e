/*
 * Interface over the telmerex SDK calls, keyed by reservation id.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import io.reactivex.Observable
import io.reactivex.Single
import org.threeten.bp.LocalDateTime

/**
 * What the key creator asks of the dormakaba (telmerex) SDK: the reservation's key files and
 * opening a door with them.
 */
internal interface DormakabaSdkWrapper {
    fun getKeyCreationDates(reservationId: String): Single<List<LocalDateTime>>
    /**
     * fetchFromServer selects a server fetch before the check, or only the files already held.
     */
    fun isThereKeyForReservation(reservationId: String, fetchFromServer: Boolean): Single<Boolean>
    fun startScanning(reservationId: String): Observable<OpeningResult>
    /**
     * Ends the scan started for the same reservation.
     */
    fun stopScanning(reservationId: String)
}
