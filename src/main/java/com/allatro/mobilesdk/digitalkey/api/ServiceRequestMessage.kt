/*
 * A message about a service request; the service name, ticket id and ticket status may each be
 * null.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

data class ServiceRequestMessage(
    override val id: String,
    override val threadId: String,
    override val reservationId: String,
    override val iconFontCode: Int,
    override val message: String?,
    override val created: Instant?,
    override val isRead: Boolean,
    val serviceName: String?,
    val serviceTicketId: String?,
    val serviceTicketStatus: ServiceTicketStatus?
) : UserMessage()
