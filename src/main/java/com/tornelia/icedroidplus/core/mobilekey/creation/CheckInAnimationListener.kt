/*
 * Scrolls and restyles the reservation details screen around an animator, reaching the fragment
 * and its view model through the ReservationEventObserver passed in. On start it scrolls the
 * ScrollView toward its bottom; on end it restores the credit card panel background and reloads
 * the cached reservation, and on cancel it only reloads.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.res.ResourcesCompat
import com.tornelia.icedroidplus.core.R

internal class CheckInAnimationListener(private val observer: ReservationEventObserver) : AnimatorListenerAdapter() {
    // scroll to the bottom when the animation starts
    override fun onAnimationStart(animation: Animator?) {
        // posting defers the scroll to a later message on the view's queue instead of running it
        // inside the start callback.
        observer.fragment.requireView().findViewById<ScrollView>(R.id.scrollView).post(object : Runnable {
            override fun run() {
                observer.fragment.requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(
                    0,
                    observer.fragment.requireView().findViewById<ScrollView>(R.id.scrollView).height
                )
            }
        })
    }

    // when the animation is complete, restore the panel background
    override fun onAnimationEnd(animation: Animator?) {
        // the safe call skips the reset when the panel is missing, but requireView still throws if
        // the fragment has no view.
        observer.fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel)?.background =
            ResourcesCompat.getDrawable(
                observer.fragment.resources,
                R.drawable.bg_credit_card_panel,
                observer.fragment.requireActivity().theme
            )

        // refresh the reservation cache
        observer.fragment.viewModel.getReservationFromCache(
            uniqueId = observer.fragment.reservationId
        )
    }

    // refresh the reservation cache
    override fun onAnimationCancel(animation: Animator?) {
        observer.fragment.viewModel.getReservationFromCache(observer.fragment.reservationId)
    }
}
