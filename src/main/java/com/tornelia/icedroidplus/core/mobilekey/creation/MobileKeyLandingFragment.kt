/*
 * Shows the mobile-key landing screen. It inflates the layout, themes the submit button, and fills
 * the texts from IceDescriptions entries in the "mobileKey" group. The submit click is forwarded
 * to the hosting context, which onAttach requires to implement MobileKeyLandingFragmentListener.
 * Because onAttach runs before onViewCreated, listener is set before the click handler can fire.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tornelia.android.widget.ButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

class MobileKeyLandingFragment : Fragment() {

    private lateinit var listener: MobileKeyLandingFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_key_landing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The button background comes from the theme's rounded active-color shape rather than from
        // the layout.
        requireView().findViewById<ButtonPlus>(R.id.submit).background = IceThemeUtils(context).rectRoundCornerActiveColor(context)
        requireView().findViewById<ButtonPlus>(R.id.submit).setOnClickListener { listener.startKeyCreationButtonClicked() }
        setIceDescriptions()
    }

    /**
     * Each view's text is resolved by a key under "mobileKey", such as "landingTitle" for
     * welcomeText.
     */
    private fun setIceDescriptions() {
        requireView().findViewById<TextViewPlus>(R.id.welcomeText).text = IceDescriptions.get(activity, "mobileKey", "landingTitle")
        requireView().findViewById<TextViewPlus>(R.id.title).text = IceDescriptions.get(activity, "mobileKey", "landingSubtitle")
        requireView().findViewById<TextViewPlus>(R.id.text).text = IceDescriptions.get(activity, "mobileKey", "landingText")
        requireView().findViewById<ButtonPlus>(R.id.submit).text = IceDescriptions.get(activity, "mobileKey", "landingButtonText")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the host does not implement the listener, so a
        // later click never reaches an uninitialized lateinit field.
        if (context is MobileKeyLandingFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement MobileKeyLandingFragmentListener")
        }
    }

    interface MobileKeyLandingFragmentListener {
        fun startKeyCreationButtonClicked()
    }
}
