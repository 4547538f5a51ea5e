/*
 * Paints each animated colour of the email error flash onto the email input's background. It does
 * nothing if the fragment's view is gone.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.ValueAnimator

import com.google.android.material.textfield.TextInputLayout
import com.tornelia.icedroidplus.core.R

class FolioEmailColorUpdateListener(private val listener: FolioEmailClickListener): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        listener.fragment.view?.findViewById<TextInputLayout>(R.id.folioEmailInput)
            ?.setBackgroundColor(animator.animatedValue as Int)
    }
}
