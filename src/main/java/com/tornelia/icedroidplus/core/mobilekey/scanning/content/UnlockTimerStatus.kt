/*
 * Carries the remaining seconds of the unlock countdown as a Long.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

data class UnlockTimerStatus(val secondsRemaining: Long) : DigitalKeyFragmentModel()
