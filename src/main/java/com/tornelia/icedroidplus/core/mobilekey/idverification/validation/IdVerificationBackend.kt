/*
 * Declares two checks on a reservation's ID, a last-name check against a document instance and a
 * selfie-to-document match, each delivering one result as an RxJava Single.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation

import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.DocumentParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.ValidationImageProcessResult

import io.reactivex.Single

interface IdVerificationBackend {

    fun checkLastNameNorrilin(reservationId: String, documentInstanceId: String): Single<DocumentParseResult>

    fun matchSelfieWithDocument(reservationId: String, capturedSelfieImagePath: String): Single<ValidationImageProcessResult>
}
