/*
 * Handles the folio action button. It hides the keyboard, disables the tapped button against
 * repeat taps and then branches on the email checkbox. With the box ticked, an empty or malformed
 * address flashes the email field from red to transparent, and the animator's end listener enables
 * the button again. A valid trimmed address instead goes to the checkout warning with an
 * EmailFolioAction. With the box unticked, the warning's yes action requests checkout directly.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.animation.ValueAnimator

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.ArgbEvaluator

import java.util.concurrent.TimeUnit

class FolioEmailClickListener(val fragment: ReservationFolioFragment) : View.OnClickListener {

    override fun onClick(view: View) {

        fragment.requireView().findViewById<TextInputLayout>(R.id.folioEmailInput).editText?.let {
            with (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
                // Hides the keyboard using the input's window token; flag 0 sets no extra hide
                // conditions.
                hideSoftInputFromWindow(it.applicationWindowToken, 0)
            }
        }
        // Stays disabled until the flash end listener or a warning action enables it again.
        view.isEnabled = false
        val checkBox =
            fragment.requireView().findViewById<MaterialCheckBox>(R.id.folioEmailCheckbox)

        if (checkBox.isChecked){
            val emailLayout = fragment.requireView().findViewById<TextInputLayout>(R.id.folioEmailInput)
            val email = emailLayout.editText?.text?.toString()?.trim()
            if (email.isNullOrEmpty() || !ReservationFolioFragment.EMAIL_PATTERN.matcher(email)
                    .matches()
            ) {
                // Flash the email field red to flag the invalid address
                ValueAnimator.ofObject(ArgbEvaluator.getInstance(), ResourcesCompat.getColor(fragment.resources, R.color.red, fragment.requireActivity().theme), ResourcesCompat.getColor(fragment.resources, android.R.color.transparent, fragment.requireActivity().theme)).apply {
                    // A one-second fade. The update listener paints each interpolated colour, and
                    // the end listener clears the background and enables the button again.
                    duration = TimeUnit.SECONDS.toMillis(1)
                    addListener(FolioEmailAnimatorEndListener(this@FolioEmailClickListener, view))
                    addUpdateListener(FolioEmailColorUpdateListener(this@FolioEmailClickListener))
                }.start()
            } else {
                fragment.showCheckOutWarning(
                    EmailFolioAction(
                        this@FolioEmailClickListener,
                        email
                    ), EnableEmailButtonAction(view)
                )
            }
        } else {
            fragment.showCheckOutWarning(CheckoutWarningYesAction(this), EnableCheckoutButtonAction(view))
        }
    }
}
