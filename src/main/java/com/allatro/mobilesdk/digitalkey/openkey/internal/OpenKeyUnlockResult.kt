/*
 * Holds an unlock attempt's outcome and its optional failure cause.
 */
package com.allatro.mobilesdk.digitalkey.openkey.internal

data class OpenKeyUnlockResult(val success: Boolean, val exception: Throwable? = null)
