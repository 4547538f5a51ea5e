/*
 * Shows the lock-opening screen with localized title, caption and how-to button texts. It can also
 * show a logo and a room number taken from the fragment arguments, a countdown, and a progress bar
 * that swaps places with other content while a key loads. The host may send the countdown, loading
 * state and listener before the view exists, so these are kept in fields and applied in
 * onViewCreated.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import java.util.Locale

class DigitalKeyOpeningFragment : Fragment() {

    /**
     * Attached to the how-to button only in onViewCreated, so it must be set before the view is
     * created to take effect.
     */
    private var listener: View.OnClickListener? = null
    /**
     * Holds a formatted countdown that arrived while no view existed; onViewCreated shows it.
     */
    private var lastCountdownValue: String? = null
    /**
     * Last state passed to toggleKeyLoadingProgress, replayed when the view is created again.
     */
    private var wasShowingProgress: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_digital_key_opening, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setIceDescriptions()

        // Missing arguments or a missing key both leave the logo hidden.
        val showAahLogo = arguments?.getBoolean(ARG_SHOW_AAH_LOGO, false) ?: false
        requireView().findViewById<ImageView>(R.id.assaAbloyLogo).isVisible = showAahLogo

        val roomNumber = arguments?.getString(ARG_ROOM_NUMBER)
        // With no room number argument the label is hidden rather than removed from the layout.
        if (roomNumber == null) {
            requireView().findViewById<TextView>(R.id.roomNumberTv).isVisible = false
        }
        // The label is upper-cased in the device locale and followed by the number, so a label of
        // Room with number 214 gives ROOM 214.
        requireView().findViewById<TextView>(R.id.roomNumberTv).text =
            "${getIceDescription(context, "roomLabel").uppercase(Locale.getDefault())} $roomNumber"

        requireView().findViewById<TextView>(R.id.howToUseBtn).setOnClickListener(listener)

        requireView().findViewById<TextView>(R.id.timeRemainingCaption).isVisible = true
        requireView().findViewById<TextView>(R.id.timerCountdown).isVisible = true
        if (lastCountdownValue != null) {
            requireView().findViewById<TextView>(R.id.timerCountdown).text = lastCountdownValue
        }

        // Restores the loading state recorded before this view existed or before it was recreated.
        toggleKeyLoadingProgress(wasShowingProgress)
    }


    private fun setIceDescriptions() {
        requireView().findViewById<TextView>(R.id.title).text =
            getIceDescription(context, "lockOpeningViewDescription")
        requireView().findViewById<TextView>(R.id.timeRemainingCaption).text =
            getIceDescription(context, "lockOpeningViewTimeRemaining")
        requireView().findViewById<TextView>(R.id.howToUseBtn).text =
            getIceDescription(context, "lockOpeningViewHowToUseButton")
    }

    /**
     * Pads single digits to two and prefixes a fixed 00 minutes field, so 7 seconds shows 00:07
     * and 42 shows 00:42.
     */
    fun updateTimerCountdown(secondsLeft: Long) {
        val seconds = if (secondsLeft < 10) "0$secondsLeft" else secondsLeft.toString()
        val timerView = view?.findViewById<TextView>(R.id.timerCountdown)
        if (timerView != null) {
            timerView.text = "00:$seconds"
        } else {
            // Kept until the view exists and shown in onViewCreated
            lastCountdownValue = "00:$seconds"
        }
    }

    fun setHowToButtonListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    /**
     * Changes views only when both the group and the progress bar are found, but records the state
     * either way so onViewCreated can apply it later. Passing true hides the group and shows the
     * bar.
     */
    fun toggleKeyLoadingProgress(isKeyLoading: Boolean) {
        if (
            view?.findViewById<androidx.constraintlayout.widget.Group>(R.id.hideWhenLoadingGroup) != null
            && view?.findViewById<ProgressBar>(R.id.progress) != null
        ) {
            requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.hideWhenLoadingGroup).isVisible = !isKeyLoading
            requireView().findViewById<ProgressBar>(R.id.progress).isVisible = isKeyLoading
        }
        wasShowingProgress = isKeyLoading
    }

    companion object {
        const val TAG = "DigitalKeyOpeningFragment"
        /**
         * Keys the host uses when filling this fragment's arguments, read back in onViewCreated.
         */
        const val ARG_SHOW_AAH_LOGO = "show_aah_logo"
        const val ARG_ROOM_NUMBER = "room_number"
    }
}
