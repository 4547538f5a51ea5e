/*
 * Shows a card-entry web page from the app's assets for one reservation and saves the card token
 * that the page sends back. onCreate reads the reservation id from the arguments set by the
 * factory method. onStart asks the view model to fetch a payment token. The observer then loads
 * the page for that token's environment. The page reads the token and public key through the
 * JavaScript bridge, then reports a chosen or cleared card. The fragment stores or removes that
 * card through the view model and shows or hides the confirm button.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.android.logger.Logger
import kotlinx.android.synthetic.main.fragment_credit_card.view.*

@Suppress("MemberVisibilityCanBePrivate")
class CreditCardFragment : Fragment() {

    // Set in onCreate from the arguments; being lateinit, reading it before then throws.
    private lateinit var reservationId: String
    // Holds the activity's soft input mode captured in onResume so onPause can put it back; stays
    // 0 until the first resume.
    private var windowSoftInputMode: Int = 0

    private val theme: IceThemeUtils by lazy {
        IceThemeUtils(context)
    }

    // The view model needs the application, key state persister and logger, so a custom factory
    // builds it. It is lazy, so first use must come after attach, because requireActivity throws
    // otherwise.
    private val viewModel: CreditCardViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val activity = requireActivity()
                val context = activity.application
                val iceKeyStatePersister = IceApp.get(context).iceAllatroGlue.mobileKeyStatePersister
                val logger = IceApp.get(context).iceAllatroGlue.logger
                @Suppress("UNCHECKED_CAST")
                return CreditCardViewModel(context, iceKeyStatePersister, logger) as T
            }
        }).get(CreditCardViewModel::class.java)
    }

    companion object {

        private const val ARGS_RESERVATION_ID = "ARGS_RESERVATION_ID"

        const val FRAGMENT_TAG = "CREDIT_CARD_FRAGMENT_TAG"

        /**
         * The reservation id can only arrive through these arguments; a fragment built any other
         * way throws in onCreate.
         */
        fun createForReservationWithId(reservationId: String): CreditCardFragment {
            return CreditCardFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGS_RESERVATION_ID, reservationId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails at once rather than fetching tokens or saving a card with no reservation.
        reservationId =
                arguments?.getString(ARGS_RESERVATION_ID) ?: throw IllegalStateException("Can't show credit card form without reservation id")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_credit_card, container, false)
        // Confirming the card just pops this fragment off the back stack; the panel holding the
        // button appears only after a token is saved.
        view.ccButton.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        view.ccButton.background = theme.rectRoundCornerActiveColor(context)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the WebView's resources; this relies on the view still existing during
        // onDestroyView.
        view!!.webView.destroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.webView.settings.javaScriptEnabled = true
        // Methods marked JavascriptInterface on the bridge become callable from page script as the
        // window object named Android.
        view.webView.addJavascriptInterface(
            WebAppInterface(
                this,
                IceApp.get(requireContext()).iceAllatroGlue.logger
            ), "Android"
        )
        view.webView.settings.domStorageEnabled = true
        view.webView.settings.databaseEnabled = true
        // When a page load finishes, the WebView is shown and the progress bar hidden.
        view.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                requireView().webView.visibility = View.VISIBLE
                requireView().progressBar.visibility = View.GONE
            }
        }

        // No page loads until token information is emitted; each emission reloads the asset page
        // chosen by its environment.
        viewModel.listenForMyCheckToken().observe(viewLifecycleOwner, Observer { information ->
            requireView().webView.loadUrl("file:///android_asset/${information.environment.assetLocation()}")
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen fetches a token again and the
        // observer reloads the page.
        viewModel.fetchPaymentToken(reservationId)
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Remember the current mode so onPause can restore it
            windowSoftInputMode = it.window.attributes.softInputMode
            // Resize mode lets the keyboard shrink the window so the form fields stay visible
            // while typing.
            it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            MobileKeyEventHandler.getInstance().onCreditCardScreen(it)
        }
    }

    override fun onPause() {
        super.onPause()
        requireActivity().window.setSoftInputMode(windowSoftInputMode)
    }

    // Called from the bridge, whose methods run off the main thread, so the view work below is
    // posted with runOnUiThread.
    fun tokenReceived(cardToken: String, cardType: String, first6Digits: String, last4Digits: String, expirationMonth: Int, expirationYear: Int) {
        viewModel.saveCreditCardToken(
            reservationId,
            cardToken,
            cardType,
            first6Digits,
            last4Digits,
            expirationMonth,
            expirationYear
        )

        activity?.let { act ->
            act.runOnUiThread {
                // The fragment may be detached, or its view destroyed, before the posted block
                // runs.
                if (isAdded && view != null) {
                    // The label text is followed directly by the digits, so last4Digits "1234"
                    // gives the label plus "1234".
                    requireView().ccButton.text = "${IceDescriptions.get(
                        act,
                        "creditCardInput",
                        "useCreditCardButtonLabel"
                    )}$last4Digits"
                    requireView().ccButtonPanel.visibility = View.VISIBLE
                }
            }
        }
    }

    // Undoes tokenReceived by deleting the saved token and hiding the confirm panel.
    private fun tokenRemoved() {
        viewModel.removeCreditCardToken(reservationId)

        activity?.runOnUiThread {
            if (isAdded && view != null) {
                requireView().ccButtonPanel.visibility = View.GONE
            }
        }
    }

    class WebAppInterface(private val fragment: CreditCardFragment, private val logger: Logger) {

        @Suppress("UNUSED")
        @JavascriptInterface
        fun setCreditCardToken(cardToken: String, cardType: String, first6Digits: String, last4Digits: String, expirationMonth: Int, expirationYear: Int) {
            logger.debug("Credit card token is passed from MyCheck webview")
            fragment.tokenReceived(cardToken, cardType, first6Digits, last4Digits, expirationMonth, expirationYear)
        }

        @Suppress("UNUSED")
        @JavascriptInterface
        fun removeCreditCardToken() {
            logger.debug("Credit card is not chosen")
            fragment.tokenRemoved()
        }

        @JavascriptInterface
        @Suppress("UNUSED")
        fun getMyCheckToken(): String? {
            // Gives null while no token information has been emitted yet; the page reads this
            // value synchronously.
            return fragment.viewModel.listenForMyCheckToken().value?.token
        }

        @JavascriptInterface
        @Suppress("UNUSED")
        fun getMyCheckPublicKey(): String? {
            return fragment.viewModel.listenForMyCheckToken().value?.publicKey
        }
    }
}
