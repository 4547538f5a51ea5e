/*
 * Stores the ID verification flow step as its enum ordinal in a key-value store, and clears the
 * flow's saved data and files. saveState writes at once. getState, wipe and deleteReservationFiles
 * return Rx types that do their work only when subscribed.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.persister.impl

import android.content.Context
import com.tornelia.icedroidplus.core.mobilekey.KeyValuePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.TakeIdPictureActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

class IdVerificationFlowStatePersisterImpl(
    private val context: Context,
    private val keyValuePersister: KeyValuePersister
) : IdVerificationFlowStatePersister {
    companion object {
        private const val PREF_ID_VALIDATION_FLOW_STATE = "id_validation_flow_state"
    }

    override fun saveState(state: IdVerificationFlowStatePersister.IdVerificationFlowState) {
        // The step is stored by ordinal, so reordering the enum constants changes which step a
        // saved value maps back to.
        keyValuePersister.putInt(PREF_ID_VALIDATION_FLOW_STATE, state.ordinal)
    }

    override fun getState(): Single<IdVerificationFlowStatePersister.IdVerificationFlowState> {
        // When nothing is stored, this falls back to LANDING. An ordinal outside values() throws
        // inside the Single and reaches the subscriber as an error.
        return Single.fromCallable {
            keyValuePersister.getInt(
                PREF_ID_VALIDATION_FLOW_STATE,
                IdVerificationFlowStatePersister.IdVerificationFlowState.LANDING.ordinal
            )
        }.map { IdVerificationFlowStatePersister.IdVerificationFlowState.values()[it] }
    }

    override fun wipe(): Completable {
        return Completable
            .mergeArrayDelayError(
                Completable
                    .fromAction { keyValuePersister.remove(PREF_ID_VALIDATION_FLOW_STATE) },
                Completable
                    .fromAction {
                        val directory = File(context.filesDir, "reservation-attachments")
                        // runCatching swallows exceptions from deleteRecursively, and its Boolean
                        // result is dropped, so a partial delete still completes normally.
                        runCatching { directory.deleteRecursively() }
                    },
                Completable
                    .fromAction { TakeIdPictureActivity.deleteTempFiles(context) }
            )
    }

    override fun deleteReservationFiles(reservationId: String): Completable {
        return Completable
            .fromAction {
                val directory = File(context.filesDir, "reservation-attachments")
                // Only this reservation's subfolder under reservation-attachments is removed, and
                // files of other reservations stay.
                val reservationDirectory = directory.resolve(reservationId)
                runCatching { reservationDirectory.deleteRecursively() }
            }
    }
}
