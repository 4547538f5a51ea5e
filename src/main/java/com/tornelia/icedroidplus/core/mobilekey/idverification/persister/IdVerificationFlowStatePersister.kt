/*
 * Declares how the flow's current state is saved and read back, and how captured files are
 * removed, either all at once by wipe or per reservation.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.persister

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Keeps where the guest is in the ID-verification flow and the files it captured.
 */
interface IdVerificationFlowStatePersister {

    /** Stored by ordinal: the order of the constants must stay. */
    enum class IdVerificationFlowState {
        LANDING,
        STEPS,
        SCANNING_IN_PROGRESS,
        /**
         * RESULT_SUCCESS has ordinal 3 and RESULT_FAIL has 4; a constant inserted between them
         * would turn a stored 4 into the new constant.
         */
        RESULT_SUCCESS,
        RESULT_FAIL
    }

    fun saveState(state: IdVerificationFlowState)
    fun getState(): Single<IdVerificationFlowState>
    fun wipe(): Completable
    fun deleteReservationFiles(reservationId: String): Completable
}
