/*
 * Stands in for the SDK backend, answering each check at once from boolean values that getSetting
 * returns for fixed keys, each called with false as its default argument; no image or document is
 * examined.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.validation.impl

import android.content.Context

import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getSetting
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.DocumentParseResult
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.Status
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.ValidationImageProcessResult

import io.reactivex.Single

class MockIdVerificationBackendImpl(val context: Context) : IdVerificationBackend {

    override fun checkLastNameNorrilin(reservationId: String, documentInstanceId: String)
            : Single<DocumentParseResult> {
        return Single.just(DocumentParseResult(reservationId, documentInstanceId,
                when {
                    // Checked first, so a false validDocumentPhoto yields INVALID_DOCUMENT
                    // whatever lastNameMatch is; EVERYTHING_OK needs both to be true.
                    !getSetting(context, "validDocumentPhoto", false) -> Status.INVALID_DOCUMENT
                    !getSetting(context, "lastNameMatch", false) -> Status.LASTNAME_NOT_MATCH
                    else -> Status.EVERYTHING_OK
                }))
    }

    override fun matchSelfieWithDocument(reservationId: String, capturedSelfieImagePath: String)
            : Single<ValidationImageProcessResult> {
        // The result is validSelfPhoto as it stands; the selfie path is only echoed back, never
        // opened.
        return Single.just(ValidationImageProcessResult(reservationId, capturedSelfieImagePath,
                getSetting(context, "validSelfPhoto", false)))
    }
}
