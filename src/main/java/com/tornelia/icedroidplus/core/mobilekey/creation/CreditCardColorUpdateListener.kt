/*
 * Paints each animation frame's ARGB value onto the credit card panel of the observer's fragment,
 * looking the panel up again on every frame and skipping the frame when it is missing.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.ValueAnimator
import android.widget.LinearLayout
import com.tornelia.icedroidplus.core.R

internal class CreditCardColorUpdateListener(private val observer: ReservationEventObserver) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // set the color of the creditCardPanel
        if (observer.fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel) != null) {
            observer.fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel)
                .setBackgroundColor(animator.animatedValue as Int)
        }
    }
}
