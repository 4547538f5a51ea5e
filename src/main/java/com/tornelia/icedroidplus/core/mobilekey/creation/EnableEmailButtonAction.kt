/*
 * Enables the tapped view again; it is passed to showCheckOutWarning on the email path.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View

class EnableEmailButtonAction(private val view: View): () -> Unit {
    override fun invoke() {
        view.isEnabled = true
    }
}
