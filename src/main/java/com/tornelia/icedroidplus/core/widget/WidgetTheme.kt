/*
 * Top-level helpers that build label backgrounds from an IceThemeUtils made anew for each call;
 * nothing is cached between calls.
 */
package com.tornelia.icedroidplus.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

/**
 * The property's theme for a context.
 */
fun createTheme(context: Context): IceThemeUtils = IceThemeUtils(context)

/** Background of a checked-in label: filled with the active colour. */
fun createCheckedInBackground(context: Context): Drawable =
    createTheme(context).rectRoundCornerActiveColor(context)

/** Background of an upcoming stay's label: outlined in the active text colour. */
fun createUpcomingBackground(context: Context): Drawable {
    val theme = createTheme(context)
    // The cast needs rectRoundCornerTrans to return a GradientDrawable; the stroke is 1 dp
    // converted to pixels.
    return (theme.rectRoundCornerTrans(context) as GradientDrawable).apply {
        setStroke(IceThemeUtils.dpToPx(context, 1), theme.activeTextColor)
    }
}
