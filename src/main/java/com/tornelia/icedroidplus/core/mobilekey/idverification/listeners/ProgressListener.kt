/*
 * Lets a caller show or hide a progress indicator, with optional label text.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.listeners

interface ProgressListener {
    fun showProgress(visible: Boolean, text: String = "")
}
