/*
 * Screen shown when a digital key fails. After the view is inflated, it fills the title, the
 * time-remaining caption and the help button with texts from getIceDescription. It then shows or
 * hides a logo from a fragment argument, and the button opens the how-to activity.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.HowToUseDigitalKeyActivity
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription

class DigitalKeyErrorFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_digital_key_error, container, false)
    }

    /**
     * The view must exist before this runs, because every lookup here, including those in
     * setIceDescriptions, goes through requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setIceDescriptions()
        // Both a missing argument bundle and a missing key resolve to false, so the logo stays
        // hidden unless the caller sets it.
        val showAahLogo = arguments?.getBoolean(ARG_SHOW_AAH_LOGO, false) ?: false
        val aahLogo: ImageView = requireView().findViewById(R.id.assaAbloyLogo)
        // GONE rather than INVISIBLE, so the hidden logo takes no layout space.
        aahLogo.visibility = if (showAahLogo) View.VISIBLE else View.GONE

        val howToUseButton: TextView = requireView().findViewById(R.id.howToUseBtn)
        howToUseButton.setOnClickListener {
            startActivity(Intent(context, HowToUseDigitalKeyActivity::class.java))
        }
    }

    /**
     * Each view is filled by key, e.g. the title gets the text for "lockOpeningViewError".
     */
    private fun setIceDescriptions() {
        val mobileKeyErrorTitle: TextView = requireView().findViewById(R.id.mobileKeyErrorTitle)
        mobileKeyErrorTitle.text = getIceDescription(context, "lockOpeningViewError")

        val timeRemainingCaption: TextView = requireView().findViewById(R.id.timeRemainingCaption)
        timeRemainingCaption.text = getIceDescription(context, "lockOpeningViewTimeRemaining")


        val howToUseButton: TextView = requireView().findViewById(R.id.howToUseBtn)
        howToUseButton.text = getIceDescription(context, "lockOpeningViewHowToUseButton")
    }

    companion object {
        /**
         * Key for the boolean argument that controls the logo's visibility.
         */
        const val ARG_SHOW_AAH_LOGO = "show_aah_logo"
    }
}
