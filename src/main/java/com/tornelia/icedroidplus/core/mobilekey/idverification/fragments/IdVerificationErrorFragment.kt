package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription

class IdVerificationErrorFragment : Fragment() {

    /**
     * The values live in the companion, so they are shared by every instance and are not saved in
     * the fragment's arguments; the last newInstance call wins. An instance restored from saved
     * state pops itself before reading them.
     */
    companion object {
        private lateinit var title: String
        private lateinit var message: String
        private lateinit var callback: () -> Unit

        fun newInstance(
            title: String,
            message: String,
            tryAgainFunction: () -> Unit
        ): IdVerificationErrorFragment {
            val fragment = IdVerificationErrorFragment()
            this.title = title
            this.message = message
            this.callback = tryAgainFunction
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_id_verification_error, container, false)
    }

    /**
     * A fragment restored from saved state (after a configuration change or process restart) has
     * no valid title, message or callback, so it leaves the back stack and the screen under it shows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) { parentFragmentManager.popBackStack(); return }
        val titleError = requireView().findViewById<TextViewPlus>(R.id.idvTitleError)
        titleError.text = title

        val descriptionError = requireView().findViewById<TextViewPlus>(R.id.idvDescriptionError)
        descriptionError.text = message
        val retryButton = requireView().findViewById<TextViewPlus>(R.id.retryButton)
        retryButton.text = getIceDescription(requireContext(), "errorButton")
        retryButton.visibility = View.VISIBLE
        // The retry button only runs the callback; it leaves removing or replacing this fragment
        // to that callback.
        retryButton.setOnClickListener {
            callback()
        }
    }
}
