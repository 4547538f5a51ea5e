package com.tornelia.icedroidplus.core.mobilekey.scanning.content

/**
 * What [DigitalKeyFragment] shows: one screen state of the unlock view model.
 */
abstract class DigitalKeyFragmentModel

/**
 * The lock opened; the success screen shows until scanning finishes.
 */
object UnlockSuccessModel : DigitalKeyFragmentModel()

/**
 * The key was revoked and removed; the key-no-longer-available screen shows.
 */
object KeyExpiredDialog : DigitalKeyFragmentModel()

/**
 * No lock opened within the scanning time; the timeout screen offers a retry.
 */
object ScanningTimeoutDialog : DigitalKeyFragmentModel()

/**
 * Scanning is over; the key screen closes.
 */
object StopScanning : DigitalKeyFragmentModel()
