/*
 * Loads one URL from the intent into a JavaScript-enabled WebView. Both the on-screen back button
 * and the system back key go back through the page history before the activity closes.
 */
package com.tornelia.icedroidplus.core.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * The in-app browser of in-room devices: shows the page named by the "url" extra; back steps
 * through the page history, then closes.
 */
public class BrowserIceActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_ice_activity_layout);
        webView = findViewById(R.id.browsericeactivity_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, followed links load inside this WebView instead of leaving the
        // app.
        webView.setWebViewClient(new WebViewClient());
        ImageButton back = findViewById(R.id.browsericeactivity_back);
        back.setImageDrawable(new IceThemeUtils(this).browserBackSelector(this));
        // The on-screen button follows the same history-first rule as the system back key.
        back.setOnClickListener(v -> onBackPressed());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
