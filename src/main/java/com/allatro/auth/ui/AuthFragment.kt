package com.allatro.auth.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.allatro.auth.R

/**
 * The OAuth login view: a web view showing the account site, run by the controller that the
 * subclass creates.
 */
abstract class AuthFragment : Fragment() {

    /** Sees each page before it loads; true keeps the web view from loading it. */
    interface AuthFragmentUrlLoadingListener {
        fun onUrlLoadStart(uri: Uri): Boolean
    }

    private var urlLoadingListener: AuthFragmentUrlLoadingListener? = null
    private var controller: LoginWebViewController? = null

    abstract fun createController(): LoginWebViewController

    fun setUrlLoadingListener(listener: AuthFragmentUrlLoadingListener?) {
        urlLoadingListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.allatro_auth_fragment, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.webView)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                onUrlLoading(request.url)

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                onUrlLoading(Uri.parse(url))
        }
        controller = createController().also { it.start() }
    }

    /** Opens the login page again, as after a refused login. */
    fun restartLogin() {
        controller?.start()
    }

    fun loadUrl(url: String) {
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
    }

    private fun onUrlLoading(uri: Uri): Boolean =
        urlLoadingListener?.onUrlLoadStart(uri) == true || controller?.onUrlLoading(uri) == true
}
