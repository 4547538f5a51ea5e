/*
 * Shows the ID verification landing screen: every text comes from getIceDescription keys, and a
 * tap on confirm is passed to the host activity. onAttach runs before the view exists and stores
 * the activity as the listener, or throws if the activity does not implement the nested interface.
 * The confirm handler depends on that stored listener. The back arrow closes the whole activity.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription

class IdVerificationLandingFragment : Fragment() {

    /**
     * Holds the host activity. It is set in onAttach, which runs before onViewCreated, so the
     * confirm handler finds it set.
     */
    private lateinit var listener: IdVerificationLandingFragmentListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_id_verification_landing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hotelName = requireView().findViewById<TextViewPlus>(R.id.idvHotelName)
        hotelName.text = getIceDescription(requireContext(), "landingSubtitle")
        val title = requireView().findViewById<TextViewPlus>(R.id.idvTitle)
        title.text = getIceDescription(requireContext(), "landingTitle")
        val description = requireView().findViewById<TextViewPlus>(R.id.idvDescription)
        description.text = getIceDescription(requireContext(), "landingText")
        val termsAndConditions = requireView().findViewById<TextViewPlus>(R.id.idvTermsAndConditions)
        // The terms and privacy policy texts are bold, and the joining word between them, with a
        // space on each side, is plain. SPAN_EXCLUSIVE_EXCLUSIVE stops text placed next to a bold
        // part from taking its style.
        termsAndConditions.text = SpannableStringBuilder()
            .append(
                getIceDescription(requireContext(), "landingTermsAndConditions"),
                StyleSpan(Typeface.BOLD),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            .append(" ${getIceDescription(requireContext(), "landingAnd")} ")
            .append(
                getIceDescription(requireContext(), "landingPrivacyPolicy"),
                StyleSpan(Typeface.BOLD),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        val confirmButton = requireView().findViewById<TextViewPlus>(R.id.confirmButton)
        confirmButton.text = getIceDescription(requireContext(), "landingConfirmationButton")
        confirmButton.setOnClickListener {
            listener.acceptIdValidationButtonClicked()
        }
        // This finishes the host activity rather than popping a back stack, so the verification
        // flow closes at once.
        requireView().findViewById<ImageView>(R.id.arrowBack).setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails here at attach time, with a
        // RuntimeException naming the context, instead of later on a click.
        if (context is IdVerificationLandingFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement IdVerificationLandingFragmentListener")
        }
    }

    /**
     * The host activity implements this to continue once the user accepts.
     */
    interface IdVerificationLandingFragmentListener {
        fun acceptIdValidationButtonClicked()
    }


}
