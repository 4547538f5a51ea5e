/*
 * Turns HTML text into styled text in legacy mode, which separates block elements with blank
 * lines; a null input renders as empty text.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.text.Html;
import android.text.Spanned;

/**
 * Renders the web service's HTML snippets as styled text.
 */
public final class IceHtmlRenderer {
    private IceHtmlRenderer() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
