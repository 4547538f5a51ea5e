/*
 * Enables the tapped checkout button again, which the click handler had disabled.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View

class EnableCheckoutButtonAction(private val view: View): () -> Unit {
    override fun invoke() {
        view.isEnabled = true
    }
}
