package com.allatro.mobilesdk.digitalkey.api

/** State of the service ticket a service-request message is about. */
enum class ServiceTicketStatus { NEW, ACKNOWLEDGED, ASSIGNED, RESOLVED, CLOSED, CANCELED }
