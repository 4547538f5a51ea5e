/*
 * Handles taps on the check-in button of the reservation details fragment. While the terms of stay
 * checkbox is enabled but unchecked, a tap only marks it through configureTermsOfStayCheckbox,
 * flashes its container from red to transparent and stops. Otherwise the ID verification and
 * credit card panels are locked, the view model start time is stamped, and mobileCheckInEnabled
 * picks between a mobile check-in request and an expedited one carrying the chosen window and the
 * notes text.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.checkbox.MaterialCheckBox
import com.tornelia.android.widget.ButtonPlus
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.ArgbEvaluator
import org.joda.time.DateTime

// check-in button click listener. if the terms of stay are enabled but not checked they are highlighted,
// otherwise either mobile check-in or expedited check-in is requested
internal class CheckInButtonClickListener(
    private val fragment: ReservationDetailsFragment,
    private val button: ButtonPlus,
    private val mobileCheckInEnabled: Boolean,
) : View.OnClickListener {
    /**
     * the view argument is unused; every lookup goes through fragment.requireView(), which throws
     * if the fragment has no view when the tap arrives.
     */
    override fun onClick(view: View?) {
        // close the soft input
        fragment.hideNotesSoftInput()

        // are the terms of stay enabled?
        if (fragment.requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).isEnabled) {
            // are they checked? if not, then highlight them
            if (!fragment.requireView().findViewById<MaterialCheckBox>(R.id.termsOfStayCheckbox).isChecked) {
                fragment.configureTermsOfStayCheckbox(true)
                // flash highlight
                ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    ResourcesCompat.getColor(
                        button.resources,
                        R.color.red,
                        fragment.requireActivity().theme
                    ),
                    ResourcesCompat.getColor(button.resources, android.R.color.transparent, fragment.requireActivity().theme)
                ).apply {
                    // the flash lasts the platform's long animation time, and each blocked tap
                    // builds and starts a new animator on the same container.
                    duration = button.resources.getInteger(
                        android.R.integer.config_longAnimTime
                    ).toLong()
                    // at the end the background is cleared rather than left at the final
                    // transparent color, so the container returns to having no background
                    // drawable.
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            fragment.requireView().findViewById<LinearLayout>(R.id.termsOfStayContainer)?.background = null
                        }
                    })
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animator: ValueAnimator) {
                            // the evaluator blends the two colors into an ARGB Int, so the cast
                            // holds; the safe call skips frames when the container can't be found.
                            fragment.requireView().findViewById<LinearLayout>(R.id.termsOfStayContainer)?.setBackgroundColor(
                                animator.animatedValue as Int
                            )
                        }
                    })
                    start()
                }
                // returning here means no panel is locked and no request is sent until the
                // checkbox is checked.
                return
            }
        }

        // disable the panels from touch
        fragment.requireView().findViewById<LinearLayout>(R.id.idVerificationPanel).isEnabled = false
        // both panels stay disabled after the request is sent; nothing in this listener turns them
        // back on.
        fragment.requireView().findViewById<LinearLayout>(R.id.creditCardPanel).isEnabled = false

        // business logic
        fragment.viewModel.startTime = DateTime.now()

        // do we have mobile check-in?
        if (mobileCheckInEnabled) {
            // request mobile check-in
            fragment.viewModel.requestMobileCheckIn(reservationId = fragment.reservationId)
        } else {
            // update the UI
            fragment.updateExpeditedCheckInDateTimeView()

            // request expedited check-in
            fragment.viewModel.requestExpeditedCheckIn(
                reservationId = fragment.reservationId,
                checkInDateTime = fragment.expeditedCheckInWindow.toDate(),
                notes = fragment.requireView().findViewById<EditTextPlus>(R.id.notesView).text?.toString() ?: ""
            )
        }
    }
}
