/*
 * Form helpers for the import screens: one validates an EditText and gives visual feedback, and
 * the others build the theme-coloured selectors for two-button choices. The validator reads the
 * text once, tints the field and returns its verdict, so callers can combine the results of
 * several fields.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.animation.CycleInterpolator
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

/**
 * Checks the field's text with isValid and colours its underline: the theme's active colour when
 * valid, red when not. With animate, an invalid field also shakes (used on submit).
 */
@JvmName("validateInputOf")
fun EditText.validateInput(theme: IceThemeUtils, animate: Boolean, isValid: (CharSequence?) -> Boolean): Boolean {
    val valid = isValid(text)
    backgroundTintList = ColorStateList.valueOf(
        if (valid) theme.activeBgColor else ContextCompat.getColor(context, R.color.red)
    )
    if (!valid && animate) {
        // The shake distance is in dp and is scaled by density: 8 dp moves 16 px on a density-2
        // screen. The cycle interpolator swings it three times over 300 ms.
        animate().translationX(SHAKE_DISTANCE * resources.displayMetrics.density)
            .setInterpolator(CycleInterpolator(SHAKE_CYCLES))
            .setDuration(SHAKE_DURATION_MS)
            .withEndAction { translationX = 0f }
            .start()
    }
    return valid
}

/**
 * The same check as a plain function; it only forwards to the extension.
 */
fun validateInput(editText: EditText, theme: IceThemeUtils, animate: Boolean, isValid: (CharSequence?) -> Boolean): Boolean =
    editText.validateInput(theme, animate, isValid)

/** Background of the left button of a two-button choice: filled with the active colour when checked. */
fun bgLeftCheckedSelector(theme: IceThemeUtils, context: Context): Drawable = theme.buttonBgLeftCheckedSelector(context)

/** Background of the right button of a two-button choice: filled with the active colour when checked. */
fun bgRightCheckedSelector(theme: IceThemeUtils, context: Context): Drawable = theme.buttonBgRightCheckedSelector(context)

/** Text and icon colours of a choice button: readable on the filled background when checked. */
fun checkedColorsSelector(theme: IceThemeUtils): ColorStateList = ColorStateList(
    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
    intArrayOf(theme.activeBgFontColor, theme.activeTextColor)
)

private const val SHAKE_DISTANCE = 8f
private const val SHAKE_CYCLES = 3f
private const val SHAKE_DURATION_MS = 300L
