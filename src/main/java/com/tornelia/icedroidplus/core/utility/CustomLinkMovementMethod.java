/*
 * Makes links in a TextView open through app-chosen handlers instead of the default span click.
 * onTouchEvent maps a finger lift to a text offset and, if a URLSpan sits there, hands its URL to
 * handleUrl. handleUrl routes web links to a Custom Tab, or to in-app PDF or browser activities
 * when isInRoomDevice returns true. tel: and mailto: links go to dial and compose intents.
 * Anything else goes to an installed app's launch intent or a generic view intent.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.tornelia.icedroidplus.core.activities.BrowserIceActivity;
import com.tornelia.icedroidplus.core.activities.PdfIceActivity;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Locale;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    // region Constants
    public static final String TAG = "CustomLinkMovementMethod";

    // endregion

    // region Variables
    private final Context movementContext;
    /**
     * Supplies the toolbar color used when a Custom Tab is opened.
     */
    private final IceThemeUtils iceThemeUtils;

    // endregion

    // region Constructors
    public CustomLinkMovementMethod(Context context) {
        movementContext = context;
        iceThemeUtils = new IceThemeUtils(movementContext);
    }

    // endregion

    // region Overriding LinkMovementMethod Functions
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only the lift is handled here; down and move events go to the superclass unchanged.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding the
            // scroll offset. For example, a touch at x=130 with 30 px left padding and scrollX 50
            // becomes x=150 in the layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Querying the range off..off returns the spans that cover that single character
            // offset.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            // Only the first matching span is used, and the event is consumed so
            // LinkMovementMethod does not also run the span's own click.
            if (link.length != 0) {
                String url = link[0].getURL();
                handleUrl(url);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    // endregion

    // region Functions
    protected boolean isInRoomDevice() {
        // Always false here, so web links open in a Custom Tab; a subclass returning true sends
        // them to the in-app PDF and browser activities.
        return false;
    }

    protected void launchInAppBrowser(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as an application context.
        context.startActivity(
                new Intent(context, BrowserIceActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("url", url)
        );
    }

    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            url = url.trim();
        }
        // The lower-case copy is used only for scheme and suffix tests; the trimmed original, with
        // its case, is what gets launched.
        String cleanUrl = url.toLowerCase(Locale.US);

        IceLogger.d(TAG, "handleUrl(" + url + ")");
        boolean useCustomWebview = isInRoomDevice();

        try {
            // True for http and https URLs. cleanUrl was taken before guessUrl, so the .pdf test
            // sees the trimmed text as given.
            if (URLUtil.isNetworkUrl(url)) {
                url = URLUtil.guessUrl(url);
                IceLogger.d(TAG, "after URL cleanup: " + url);

                if (useCustomWebview) {
                    // A query string or fragment after .pdf makes this test fail, so such links go
                    // to the in-app browser.
                    if (cleanUrl.endsWith(".pdf")) {
                        movementContext.startActivity(
                                new Intent(movementContext, PdfIceActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .setData(Uri.parse(url))
                        );
                    } else {
                        launchInAppBrowser(movementContext, url);
                    }
                } else {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setUrlBarHidingEnabled(true)
                            .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                                    .setToolbarColor(iceThemeUtils.mobileKeyToolBarColor(movementContext))
                                    .build())
                            .build();
                    // REORDER_TO_FRONT brings an existing instance of the handling activity
                    // forward instead of stacking a new one.
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    customTabsIntent.launchUrl(movementContext, Uri.parse(url));
                }
                return true;
            } else if (cleanUrl.startsWith("tel:")) {
                // If no app handles ACTION_DIAL, the link is retried with ACTION_VIEW; a failure
                // there is caught by the outer handler.
                try {
                    movementContext.startActivity(
                            new Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    movementContext.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else if (cleanUrl.startsWith("mailto:")) {
                try {
                    movementContext.startActivity(
                        new Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                } catch (ActivityNotFoundException e) {
                    movementContext.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                }
                return true;
            } else {
                // Check if the URL defines a launchable app.
                Uri uri = Uri.parse(url);

                // A "package:" link carries the package name after the colon ("package:name") or
                // as its host ("package://name"); any other string is tried as a package name
                // unchanged.
                String packageName = cleanUrl.startsWith("package:") ? (uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getHost()) : url;

                // Null when no installed package by that name has a launch activity, which sends
                // the text on to a generic view intent.
                Intent intent = movementContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    // Treat the URL as a website.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // This URL is for an app that exists on the device.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // With CLEAR_TOP and SINGLE_TOP, an already running instance of the app's
                    // launch activity is reused rather than recreated.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                movementContext.startActivity(intent);
                return true;
            }
        } catch (RuntimeException e) {
            // ActivityNotFoundException is a RuntimeException, so a link no app can open yields
            // false instead of a crash.
            IceLogger.e(TAG, "Unable to open " + url, e);
            return false;
        }
    }

    // endregion
}
