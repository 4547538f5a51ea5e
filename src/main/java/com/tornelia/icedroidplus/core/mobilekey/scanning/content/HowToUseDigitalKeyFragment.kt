/*
 * Shows a help screen with a localized title and three instruction points, each text looked up by
 * key through getIceDescription when the view is created. It also takes part in back handling
 * through OnBackPressable.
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
import com.tornelia.icedroidplus.core.utility.OnBackPressable

class HowToUseDigitalKeyFragment : Fragment(), OnBackPressable {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_how_to_use_digital_key, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setIceDescriptions()
    }

    /**
     * Needs the view to exist, so it is called only from onViewCreated.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextView>(R.id.howToUseMobileKeyTitle).text =
            getIceDescription(context, "helpViewQuestionLabel")
        requireView().findViewById<TextView>(R.id.howToUseMobileKeyOne).text =
            getIceDescription(context, "helpViewFirstPoint")
        requireView().findViewById<TextView>(R.id.howToUseMobileKeyTwo).text =
            getIceDescription(context, "helpViewSecondPoint")
        requireView().findViewById<TextView>(R.id.howToUseMobileKeyThree).text =
            getIceDescription(context, "helpViewThirdPoint")
    }

    /**
     * Returns true in every case; the OnBackPressable caller decides what that result means.
     */
    override fun onBackPressed(): Boolean {
        return true
    }
}
