package com.allatro.mobilesdk.digitalkey.api

/** Lock of the reservation's room; NONE when no room is assigned, UNSUPPORTED for a lock the SDK has no key for. */
enum class AllatroReservationKeyType { NONE, ASSA_ABLOY, SALTO, IXVOBEX, DORMAKABA, MIWA, ONITY, OPEN_KEY, UNSUPPORTED }
