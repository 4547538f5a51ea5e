/*
 * Runs both ID checks through the SDK that the application glue supplies as a Single, then waits
 * on that SDK's match-status stream for an outcome. Each method starts the match as a Completable,
 * switches to the status stream for its MatchType once that completes, keeps only SUCCESS or
 * ERROR, and turns the first such state into a result.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.impl

import android.content.Context

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.DocumentParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.Status
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.ValidationImageProcessResult
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType

import io.reactivex.Single

import java.io.File

class IdVerificationBackendImpl(val context: Context) : IdVerificationBackend {

    override fun checkLastNameNorrilin(reservationId: String, documentInstanceId: String): Single<DocumentParseResult> = IceApp.get(context.applicationContext).iceAllatroGlue.sdk.flatMap { sdk ->
        sdk.matchIdLastName(reservationId, documentInstanceId)
            .toSingleDefault(true)
            .flatMapObservable {
                // Only subscribed after matchIdLastName completes; if that call fails, its error
                // goes straight to the returned Single and no status is read.
                sdk.observeMatchIdStatus(reservationId, MatchType.LAST_NAME)
            }
            .filter { status -> status == TaskState.SUCCESS || status == TaskState.ERROR }
            .map { status ->
                DocumentParseResult(reservationId, documentInstanceId,
                        when (status) {
                            // Only SUCCESS and ERROR pass the filter, so the else branch means
                            // ERROR, which is reported as a last-name mismatch rather than
                            // INVALID_DOCUMENT.
                            TaskState.SUCCESS -> Status.EVERYTHING_OK
                            else -> Status.LASTNAME_NOT_MATCH
                        })
            }
            // Stream completing without a final state means the document could not be processed
            .first(DocumentParseResult(reservationId, documentInstanceId, Status.INVALID_DOCUMENT))
    }

    override fun matchSelfieWithDocument(reservationId: String, capturedSelfieImagePath: String): Single<ValidationImageProcessResult> {
        return IceApp.get(context.applicationContext).iceAllatroGlue.sdk.flatMap { sdk ->
            sdk.matchIdSelfie(reservationId, File(capturedSelfieImagePath))
                    .toSingleDefault(true)
                    .flatMapObservable {
                        // first takes the earliest final state and then unsubscribes, so later
                        // status changes for this reservation are ignored.
                        sdk.observeMatchIdStatus(reservationId, MatchType.SELFIE)
                    }
                    .filter { status -> status == TaskState.SUCCESS || status == TaskState.ERROR }
                    .map { status ->
                        ValidationImageProcessResult(reservationId, capturedSelfieImagePath,
                                when (status) {
                                    // ERROR gives false, the same value the first() fallback below
                                    // gives when the stream ends without a final state.
                                    TaskState.SUCCESS -> true
                                    else -> false
                                })
                    }
                    .first(ValidationImageProcessResult(reservationId, capturedSelfieImagePath, false))
        }
    }
}
