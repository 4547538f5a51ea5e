/*
 * Callbacks the import screens send to their host: the outcome of the reservation search, a
 * failure, and snackbar requests.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

/**
 * What the reservation import screens hand to the activity that hosts them.
 */
interface ReservationImportControllerFragmentListener {
    fun foundUpcomingReservation()

    fun foundActiveReservation(reservationId: String)

    fun reservationImportFailed(error: Throwable)

    fun showSnackbar(text: String, backgroundColorRes: Int, textColorRes: Int)
}
