/*
 * Base of guest messages; subclasses supply every field, and the text and creation time may be
 * null.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

/** A message to the guest (an offer or news of a service request). */
abstract class UserMessage {
    abstract val id: String
    abstract val threadId: String
    abstract val reservationId: String
    abstract val iconFontCode: Int
    abstract val message: String?
    abstract val created: Instant?
    abstract val isRead: Boolean
}
