/*
 * Static helpers that get a Typeface from a font resource through the androidx compat loader or
 * from an asset path, and set one on a TextView.
 */
package com.jallelor.sdk.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public final class FontUtils {
    private FontUtils() {
    }

    public static Typeface loadFromResource(Context context, int fontResource) {
        return ResourcesCompat.getFont(context, fontResource);
    }

    /**
     * The path is one of the app's assets, e.g. "fonts/title.ttf".
     */
    public static Typeface loadFromPath(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    public static void applyTypeface(TextView textView, Typeface typeface) {
        textView.setTypeface(typeface);
    }
}
