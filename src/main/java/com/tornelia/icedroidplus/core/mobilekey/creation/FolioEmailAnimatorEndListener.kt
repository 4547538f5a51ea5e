/*
 * Ends the invalid-email flash by clearing the tint left on the email input's background and
 * enabling the tapped button again.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.google.android.material.textfield.TextInputLayout
import com.tornelia.icedroidplus.core.R

class FolioEmailAnimatorEndListener(
    private val listener: FolioEmailClickListener,
    private val view: View
): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // If the fragment's view is gone, this step is skipped, but the button is still enabled
        // below.
        listener.fragment.view?.findViewById<TextInputLayout>(R.id.folioEmailInput)?.background = null
        view.isEnabled = true
    }
}
