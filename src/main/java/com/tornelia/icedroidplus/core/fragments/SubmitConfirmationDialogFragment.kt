/*
 * Shows a confirmation dialog whose title and subtitle come from its arguments Bundle, and
 * dismisses it when its button is pressed. createSubmitConfirmationDialog fills that Bundle,
 * onCreate reads it back, and loadFragment puts the strings into the layout. setIceDescriptions
 * supplies the button label through the done field that loadFragment assigns.
 */
package com.tornelia.icedroidplus.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.IceDescriptions

class SubmitConfirmationDialogFragment: BaseIceDialogFragment() {

    private var confirmationTitle: String? = null
    private var confirmationSubtitle: String? = null
    private var done: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values come out null if the dialog was built without the factory, and setText then
        // shows empty text.
        confirmationTitle = arguments?.getString(EXTRA_CONFIRMATION_TITLE)
        confirmationSubtitle = arguments?.getString(EXTRA_CONFIRMATION_SUBTITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, R.layout.phone_request_submitted_fragment_layout)
    }

    override fun loadFragment() {
        view.findViewById<TextView>(R.id.phonerequestsubmitted_title)
            .setText(confirmationTitle)
        view.findViewById<TextView>(R.id.phonerequestsubmitted_subtitle)
            .setText(confirmationSubtitle)
        done = view.findViewById(R.id.phonerequestsubmitted_done)
        done?.background = mTheme.rectRoundCornerActiveColor(context)
        // dismissAllowingStateLoss still closes the dialog after the host has saved its state,
        // where dismiss would throw.
        done?.setOnClickListener { dismissAllowingStateLoss() }
    }

    // BaseIceDialogFragment overrides
    override fun setIceDescriptions() {
        // If this runs before loadFragment has assigned done, the ?. call does nothing and the
        // label is not set.
        done?.setText(IceDescriptions.get("request", "requestConfirmationDoneLabel"))
    }

    companion object {

        const val EXTRA_CONFIRMATION_TITLE = "confirmationTitle"
        const val EXTRA_CONFIRMATION_SUBTITLE = "confirmationSubtitle"

        const val TAG = "SubmitConfirmationDialogFragment"

        /**
         * This factory is the way the arguments get set; the keys it writes are the ones onCreate
         * reads.
         */
        fun createSubmitConfirmationDialog(confirmationTitle: String, confirmationSubtitle: String): SubmitConfirmationDialogFragment {
            return SubmitConfirmationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_CONFIRMATION_TITLE, confirmationTitle)
                    putString(EXTRA_CONFIRMATION_SUBTITLE, confirmationSubtitle)
                }
            }
        }
    }
}
