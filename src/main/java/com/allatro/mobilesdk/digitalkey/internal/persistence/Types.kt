/*
 * Two plain enums; OperationType keys the check-in and check-out task states.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

/** How an ID is matched: a selfie against the document's photo, or the document's last name against the reservation's. */
enum class MatchType { SELFIE, LAST_NAME }

enum class OperationType { CHECK_IN, CHECK_OUT }
