/*
 * Declares what the unlock screen needs from its scanning logic. currentView is read-only
 * LiveData, so only the implementation posts states and the screen just observes them.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

import androidx.lifecycle.LiveData

/**
 * The unlock screen's view model as [DigitalKeyFragment] drives it: scanning runs between
 * [resume] and [pause], and each state it reaches is posted to [currentView].
 */
interface DigitalKeyFragmentViewModel {
    val currentView: LiveData<DigitalKeyFragmentModel>

    fun resume()

    fun pause()

    fun unsubscribe()

    /**
     * The guest's answer on the timeout screen: true scans again, false ends scanning.
     */
    fun onScanningRetryResult(retry: Boolean)
}
