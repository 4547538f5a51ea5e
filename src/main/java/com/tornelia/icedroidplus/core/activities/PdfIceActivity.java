/*
 * Loads the intent's data URI, as a string, into a JavaScript-enabled WebView, with a close button
 * that finishes the activity.
 */
package com.tornelia.icedroidplus.core.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * The PDF viewer of in-room devices: shows the document named by the intent's data.
 */
public class PdfIceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_ice_activity_layout);
        WebView document = findViewById(R.id.pdficeactivity_document);
        document.getSettings().setJavaScriptEnabled(true);
        ImageButton close = findViewById(R.id.pdficeactivity_close);
        // The close icon comes from the app theme, like the other themed controls.
        close.setImageDrawable(new IceThemeUtils(this).closeSelector(this));
        close.setOnClickListener(v -> finish());
        document.loadUrl(String.valueOf(getIntent().getData()));
    }
}
