/*
 * An offer message that can carry a link and an end time after which it lapses.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

data class OfferMessage(
    override val id: String,
    override val threadId: String,
    override val reservationId: String,
    override val iconFontCode: Int,
    override val message: String?,
    override val created: Instant?,
    override val isRead: Boolean,
    val link: String?,
    val endTime: Instant?,
) : UserMessage() {
    /**
     * The end is inclusive: when now equals endTime the offer is still actual, and a null endTime
     * never lapses.
     */
    fun isActual(now: Instant): Boolean = endTime == null || !now.isAfter(endTime)
}
