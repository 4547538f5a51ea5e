/*
 * Loads four boolean settings and a timeout through getSetting, shows them in switches and a text
 * field, and on save writes them back with saveSetting before calling the host's configured().
 * When nothing is stored, the first three switches default to on, connectionDown to off, and
 * timeOut to 5000. The host must implement IdVerificationTempFragmentListener; this is checked in
 * onAttach, before any view exists.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tornelia.android.widget.EditTextPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getSetting
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.saveSetting

class IdVerificationTempFragment: Fragment() {

    /**
     * Assigned in onAttach and used only by the save button.
     */
    private lateinit var listener: IdVerificationTempFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_id_verification_temp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Values are read again every time the view is created, so the form always shows the last
        // saved settings or the defaults.
        requireView().findViewById<Switch>(R.id.validDocumentPhoto).isChecked = getSetting(requireContext(), "validDocumentPhoto", true)
        requireView().findViewById<Switch>(R.id.lastNameMatch).isChecked = getSetting(requireContext(), "lastNameMatch", true)
        requireView().findViewById<Switch>(R.id.validSelfPhoto).isChecked = getSetting(requireContext(), "validSelfPhoto", true)
        requireView().findViewById<Switch>(R.id.connectionDown).isChecked = getSetting(requireContext(), "connectionDown", false)
        // The Long default makes timeOut a Long setting; it is shown here as decimal text.
        requireView().findViewById<EditTextPlus>(R.id.time).setText(getSetting(requireContext(), "timeOut", 5000L).toString())

        requireView().findViewById<TextView>(R.id.saveButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The keys must match the ones read in onViewCreated, or saved values will not
                // show the next time the form opens.
                saveSetting(requireContext(), "validDocumentPhoto", requireView().findViewById<Switch>(R.id.validDocumentPhoto).isChecked)
                saveSetting(requireContext(), "lastNameMatch", requireView().findViewById<Switch>(R.id.lastNameMatch).isChecked)
                saveSetting(requireContext(), "validSelfPhoto", requireView().findViewById<Switch>(R.id.validSelfPhoto).isChecked)
                saveSetting(requireContext(), "connectionDown",  requireView().findViewById<Switch>(R.id.connectionDown).isChecked)
                // Empty or non-numeric input keeps the previously saved timeout.
                saveSetting(requireContext(), "timeOut", requireView().findViewById<EditTextPlus>(R.id.time).text.toString().toLongOrNull() ?: getSetting(requireContext(), "timeOut", 5000L))

                // Called only after all five values have been written, so the host sees the
                // complete new configuration.
                listener.configured()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than on the first save tap if the host cannot receive
        // configured().
        if (context !is IdVerificationTempFragmentListener)
            throw RuntimeException("$context must implement IdVerificationLandingFragmentListener")
        listener = context
    }

    interface IdVerificationTempFragmentListener {
        fun configured()
    }
}
