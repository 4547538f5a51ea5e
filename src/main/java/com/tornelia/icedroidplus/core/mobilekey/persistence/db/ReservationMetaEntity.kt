/*
 * Room table row holding per-reservation extras keyed by reservationId: a flag for an attempted
 * expedited check-in, plus optional card data, an ID document attachment and a selfie attachment.
 * Room builds rows through the primary constructor, while the secondary constructors let callers
 * fill one concern and default the rest to null or false.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class ReservationMetaEntity(
    @PrimaryKey val reservationId: String,
    @ColumnInfo(defaultValue = "0") val expeditedCheckInAttempted: Boolean,
    @Embedded val ccInfo: ReservationCcInfo?,
    @Embedded(prefix = "id_document_") val idDocumentAttachment: ReservationCapturedIdAttachment?,
    @Embedded(prefix = "selfie_") val selfieFileAttachment: ReservationCapturedIdAttachment?
) {

    /**
     * Ignored by Room; builds a row carrying only card data, with the flag false and both
     * attachments null.
     */
    @Ignore
    constructor(
        reservationId: String,
        cardToken: String,
        cardType: String,
        first6Digits: String,
        last4Digits: String,
        expirationMonth: Int,
        expirationYear: Int
    ) : this(
        reservationId = reservationId,
        expeditedCheckInAttempted = false,
        ccInfo = ReservationCcInfo(
            cardToken,
            cardType,
            first6Digits,
            last4Digits,
            expirationMonth,
            expirationYear
        ),
        idDocumentAttachment = null,
        selfieFileAttachment = null
    )

    /**
     * Sets only the flag; all embedded groups stay null.
     */
    @Ignore
    constructor(
        reservationId: String,
        expeditedCheckInAttempted: Boolean
    ): this(
        reservationId = reservationId,
        expeditedCheckInAttempted = expeditedCheckInAttempted,
        ccInfo = null,
        idDocumentAttachment = null,
        selfieFileAttachment = null
    )

    /**
     * Stores the captured attachments with no card data and the flag false.
     */
    @Ignore
    constructor(
        reservationId: String,
        idDocumentAttachment: ReservationCapturedIdAttachment?,
        selfieFileAttachment: ReservationCapturedIdAttachment?
    ): this(
        reservationId = reservationId,
        expeditedCheckInAttempted = false,
        ccInfo = null,
        idDocumentAttachment = idDocumentAttachment,
        selfieFileAttachment = selfieFileAttachment
    )

    /**
     * Bare row: flag false, everything else null.
     */
    @Ignore
    constructor(
        reservationId: String
    ): this(
        reservationId = reservationId,
        expeditedCheckInAttempted = false,
        ccInfo = null,
        idDocumentAttachment = null,
        selfieFileAttachment = null
    )
}
