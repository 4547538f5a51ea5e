/*
 * Hosts the Allatro login and registration web page by extending AuthFragment and supplying a
 * LoginWebViewController tied to the application's credentials provider. When the page yields an
 * auth code, the code is exchanged on an IO thread and the outcome is reported on the main thread
 * to the host context through AccountWebViewFragmentListener, which onAttach requires the host to
 * implement. Rx subscriptions are collected in a container that is renewed in onCreateView and
 * disposed in onDestroyView. While resumed, the window is switched to adjust-resize and the event
 * handler is told whether the login or the registration screen is showing; onPause restores the
 * earlier input mode.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.allatro.auth.AllatroBaseCredentialsProvider
import com.allatro.auth.ui.AuthFragment
import com.allatro.auth.ui.AuthSuccessListener
import com.allatro.auth.ui.LoginWebViewController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class AccountWebViewFragment : AuthFragment() {

    /**
     * Holds the window's soft input mode as it was before onResume changed it, so onPause can put
     * it back.
     */
    private var windowSoftInputMode = 0

    /**
     * Receives the auth code exchange subscriptions, so they are cancelled when the view is
     * destroyed.
     */
    internal var disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Reads credentialsProvider and requireContext, so it only works while attached and throws if
     * the provider is of the wrong type.
     */
    override fun createController(): LoginWebViewController {
        return LoginWebViewController(
            loginView = this,
            authDataProvider = credentialsProvider,
            successListener = authSuccessListener,
            logger = IceApp.get(requireContext()).iceAllatroGlue.logger
        )
    }

    /**
     * A new listener object is built on each read; both callbacks reach the host through listener,
     * so they do nothing if the fragment has no listener context at that moment.
     */
    private val authSuccessListener: AuthSuccessListener
        get() {
            return object : AuthSuccessListener {
                override fun onAuthSuccess(authCode: String) {
                    // The auth code is exchanged off the main thread and the listener is called
                    // back on it; a failed exchange is logged and the login page opened again.
                    credentialsProvider.performAuth(authCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { listener?.onAuthSuccess() },
                            {
                                IceApp.get(requireContext()).iceAllatroGlue.logger.error("Auth code exchange failed", it)
                                restartLogin()
                            }
                        )
                        .addTo(disposable)
                }

                override fun onRegistrationSuccess() {
                    listener?.onAccountCreated()
                }
            }
        }

    /**
     * Read fresh from the application on each access; any other provider type fails fast, because
     * performAuth exists only on AllatroBaseCredentialsProvider.
     */
    private val credentialsProvider: AllatroBaseCredentialsProvider
        get() = with(IceApp.get(requireContext()).iceAllatroGlue.credentialsProvider) {
            if (this !is AllatroBaseCredentialsProvider) {
                throw IllegalStateException("Can't use Auth fragment with $this, need AllatroBaseCredentialsProvider")
            }
            this
        }

    /**
     * Null when the fragment is detached; onAttach rejects hosts that do not implement the
     * interface.
     */
    private val listener: AccountWebViewFragmentListener?
        get() = context as? AccountWebViewFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The old container was disposed in onDestroyView, and an RxJava CompositeDisposable
        // disposes anything added after that, so a fresh one is needed for the new view.
        disposable = CompositeDisposable(disposable)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUrlLoadingListener(object : AuthFragment.AuthFragmentUrlLoadingListener {
            // Returns true only after handing the link to a custom tab; every other URL returns
            // false, after at most one page-start notification.
            override fun onUrlLoadStart(uri: Uri): Boolean {
                // Links to this host open in a custom tab instead of the login web view
                if (uri.host.equals("appmaker.example", ignoreCase = true)) {
                    val customTabsIntent = CustomTabsIntent.Builder().build()
                    customTabsIntent.launchUrl(requireActivity(), uri)
                    return true
                }
                // Plain substring checks on the whole URL, with registration tested first; for
                // example, a URL ending in "register?next=/home" reports only the registration
                // page.
                if (uri.toString().contains("register?next")) {
                    listener?.onRegistrationPageLoadStarted()
                } else if (uri.toString().contains("login?next")) {
                    listener?.onLoginPageLoadStarted()
                }
                return false
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here cancels any pending code exchange, so its callbacks cannot run after the
        // view is gone.
        disposable.dispose()
        // Destroys the login web view found by id as the fragment's view is torn down.
        requireView().findViewById<WebView>(R.id.webView).destroy()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity != null) {
            val window = activity.window
            // Saved before the mode is overridden on the next line; onPause restores this value.
            windowSoftInputMode = window.attributes.softInputMode
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            // buildFragmentForRegistration sets the flag, so that fragment reports the
            // registration screen; buildFragmentForLogin has no arguments and takes the null
            // branch, which reports the login screen.
            when {
                this.arguments != null -> {
                    if (this.arguments!!.getBoolean(KEY_START_WITH_REGISTRATION_SCREEN, false)) {
                        MobileKeyEventHandler.getInstance().onRegistrationScreen(activity)
                    } else {
                        MobileKeyEventHandler.getInstance().onLoginScreen(activity)
                    }
                }
                this.arguments == null -> {
                    MobileKeyEventHandler.getInstance().onLoginScreen(activity)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        requireActivity().window.setSoftInputMode(windowSoftInputMode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checking the host at attach makes a missing interface fail at once instead of leaving
        // listener silently null.
        if (context is AccountWebViewFragmentListener) {
            //no op
        } else {
            throw RuntimeException("$context must implement AccountWebViewFragmentListener")
        }
    }

    companion object {

        private const val KEY_START_WITH_REGISTRATION_SCREEN = "should_start_from_registration"

        @JvmStatic
        fun buildFragmentForLogin(): AccountWebViewFragment {
            return AccountWebViewFragment()
        }

        @JvmStatic
        fun buildFragmentForRegistration(): AccountWebViewFragment {
            // The flag is read in onResume to pick which screen the event handler is told about.
            val args = Bundle()
            val fragment = AccountWebViewFragment()
            args.putBoolean(KEY_START_WITH_REGISTRATION_SCREEN, true)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the host context; the fragment reads it through listener on each event.
     */
    interface AccountWebViewFragmentListener {
        fun onAuthSuccess()

        fun onAccountCreated()

        fun onRegistrationPageLoadStarted()

        fun onLoginPageLoadStarted()
    }
}
