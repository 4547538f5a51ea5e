/*
 * Login is tracked through page URLs alone. start() clears the registration flag and opens the
 * authorization page, and every URL the login view reports then passes through onUrlLoading. The
 * configuration is read again on every URL and every start, so it is never cached here.
 */
package com.allatro.auth.ui

import android.net.Uri
import com.allatro.android.logger.Logger
import com.allatro.auth.AllatroBaseCredentialsProvider

/**
 * Drives the OAuth login in the login view: opens the account API's authorisation page for the
 * configured client and watches the pages the view is about to load. The redirect to the
 * configured redirect URL ends the login: its `code` goes to the success listener (after
 * [AuthSuccessListener.onRegistrationSuccess] when the guest came through the registration page);
 * an `error` is logged and the login page opened again.
 */
class LoginWebViewController(
    private val loginView: AuthFragment,
    private val authDataProvider: AllatroBaseCredentialsProvider,
    private val successListener: AuthSuccessListener,
    private val logger: Logger
) {
    /**
     * Set on the first registration page seen and cleared only by start(), so a refused login that
     * restarts also forgets it.
     */
    private var registrationPageSeen = false

    val authorizationUrl: String
        get() {
            val config = authDataProvider.getAuthConfig()
            // appendEncodedPath keeps the slash in oauth/authorize as written, while
            // appendQueryParameter percent-encodes the client id and the redirect URL.
            return Uri.parse(config.apiEnvironment.accountApi).buildUpon()
                .appendEncodedPath("oauth/authorize")
                .appendQueryParameter("client_id", config.clientId)
                .appendQueryParameter("redirect_uri", config.redirectUrl)
                .appendQueryParameter("response_type", "code")
                .build().toString()
        }

    fun start() {
        registrationPageSeen = false
        loginView.loadUrl(authorizationUrl)
    }

    /** True when the page is the login's end and the view must not load it. */
    fun onUrlLoading(uri: Uri): Boolean {
        // A plain substring test, so the text anywhere in the URL, path or query, counts.
        if (uri.toString().contains("register?next")) {
            registrationPageSeen = true
        }
        if (!isRedirect(uri)) {
            return false
        }
        val code = uri.getQueryParameter("code")
        // An empty code counts as missing, and the error parameter, when present, only goes to the
        // log.
        if (code.isNullOrEmpty()) {
            logger.error("Login refused: ${uri.getQueryParameter("error") ?: "no authorisation code"}")
            // start() reloads the authorization page, and returning true keeps the view from
            // loading the redirect.
            start()
            return true
        }
        logger.info("Login finished, authorisation code received")
        // The listener hears of the new account before it gets the code.
        if (registrationPageSeen) {
            successListener.onRegistrationSuccess()
        }
        successListener.onAuthSuccess(code)
        return true
    }

    private fun isRedirect(uri: Uri): Boolean {
        val redirect = Uri.parse(authDataProvider.getAuthConfig().redirectUrl)
        // Query and port are not compared, and a redirect URL with no path accepts any path on its
        // scheme and host.
        return uri.scheme == redirect.scheme && uri.host == redirect.host &&
            (redirect.path.isNullOrEmpty() || uri.path == redirect.path)
    }
}
