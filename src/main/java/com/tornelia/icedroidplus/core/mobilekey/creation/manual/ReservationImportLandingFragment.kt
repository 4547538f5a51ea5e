/*
 * Shows the landing screen for importing a reservation by hand. Its two cards each replace this
 * screen in the parent's fragmentContainer with either the by-code flow or the phone-validation
 * flow. Each replacement goes on the back stack, so Back returns here. onCreateView inflates the
 * layout and fills its stub with the method choices. onViewCreated then wires the clicks and
 * applies theme colors and texts, and onResume reports the screen to MobileKeyEventHandler.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.card.MaterialCardView
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

class ReservationImportLandingFragment : Fragment() {

    /**
     * The lazy delegate delays reading context until first use in onViewCreated, when the fragment
     * is attached.
     */
    private val theme: IceThemeUtils by lazy { IceThemeUtils(context) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_reservation_import, container, false)
        // Fill the stub with the import method choices
        val importInputs = view.findViewById<ViewStub>(R.id.manualImportInputs)
        // setLayoutResource must run before inflate. inflate swaps the stub out of the hierarchy,
        // so it only works once per created view.
        importInputs.setLayoutResource(R.layout.fragment_reservation_import_method)
        importInputs.inflate()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialCardView>(R.id.importByCodeContainer).setOnClickListener {
            // replace removes this view. Because of addToBackStack, popping back creates a new
            // landing view and runs onCreateView and onViewCreated again.
            parentFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, ReservationImportByCodeFragment())
                .addToBackStack("ReservationImportByCodeFragment")
                .commit() }

        requireView().findViewById<MaterialCardView>(R.id.importByPhoneContainer).setOnClickListener {
            parentFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, ReservationImportValidatePhoneFragment())
                .addToBackStack("ReservationImportValidatePhoneFragment")
                .commit() }

        // iconInfoScreen receives the nullable context, which is already attached at this point.
        requireView().findViewById<ImageView>(R.id.importIcon).setImageDrawable(theme.iconInfoScreen(context, R.drawable.ic_calendar_import))

        (ContextCompat.getDrawable(requireContext(), R.drawable.round_bg) as GradientDrawable).also { drawable ->
            drawable.setColor(theme.getVeryLightActiveBgColor())
            // Both icons get the same drawable object as background, so they share the one color
            // set just above.
            requireView().findViewById<ImageView>(R.id.importByCodeIconView).also {
                it.background = drawable
                it.imageTintList = ColorStateList.valueOf(theme.getActiveTextColor()) }

            requireView().findViewById<ImageView>(R.id.importByPhoneIconView).also {
                it.background = drawable
                it.imageTintList = ColorStateList.valueOf(theme.getActiveTextColor()) }
        }

        // The action frame is hidden because this screen navigates only through the two cards.
        requireView().findViewById<FrameLayout>(R.id.importReservationActions).visibility = View.GONE

        // Labels come from getIceDescription keys rather than string resources.
        setIceDescriptions()
    }

    override fun onResume() {
        super.onResume()
        // The safe call skips the event when the fragment is detached, since activity is then
        // null.
        activity?.also { MobileKeyEventHandler.getInstance().onReservationManualImportLandingScreen(it) }
    }

    /**
     * Uses requireView, so it may only run after onCreateView has returned a view.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.manualImportTitle).text =
            context.getIceDescription("reservationManualImportLandingHeaderTitle")
        requireView().findViewById<TextViewPlus>(R.id.manualImportSubtitle).text =
            context.getIceDescription("reservationManualImportLandingHelp")
        requireView().findViewById<TextViewPlus>(R.id.importByCodeLabel).text =
            context.getIceDescription("reservationManualImportLandingByCode")
        requireView().findViewById<TextViewPlus>(R.id.importByPhoneLabel).text =
            context.getIceDescription("reservationManualImportLandingByPhone")
    }
}
