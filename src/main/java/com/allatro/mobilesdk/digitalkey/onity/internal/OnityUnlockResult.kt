/*
 * Outcome of an Onity unlock attempt, with an optional failure cause.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

internal data class OnityUnlockResult(
    val success: Boolean,
    val exception: Throwable? = null
)
