/*
 * Shows a success screen whose only text is the localized lockOpeningViewSuccess description, set
 * once the inflated layout exists.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription

class DigitalKeySuccessFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_digital_key_success, container, false)
    }

    /**
     * The text is looked up each time the view is created, so a recreated view gets it again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.successTv).text =
            getIceDescription(context, "lockOpeningViewSuccess")
    }
}
