/*
 * A text label that shows one of five check-in states, and each method sets its text colour,
 * background and text together. Colours come from a theme built on first use, and each label
 * creates its backgrounds lazily, once. The label starts in the checked-in state, set from init.
 */
package com.tornelia.icedroidplus.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

class CheckInStatusLabel : AppCompatTextView {
    /**
     * Built on the first colour access, which already happens during init through asCheckedIn.
     */
    private val theme: IceThemeUtils by lazy { createTheme(context) }

    private val checkedInTextColor: Int by lazy { theme.activeBgFontColor }
    private val checkedOutTextColor: Int by lazy { theme.mediumContentBgFontColor }
    private val upcomingTextColor: Int by lazy { theme.activeTextColor }

    private val checkedOutBackground : GradientDrawable by lazy {
        // The resource must inflate to a GradientDrawable or the cast throws; alpha 128 on the 0
        // to 255 scale makes it about half opaque.
        val drawbale = ContextCompat.getDrawable(context, R.drawable.rounded_stroke_button_light_gray) as GradientDrawable
        drawbale.alpha = 128
        drawbale
    }
    private val checkedInBackground: Drawable by lazy { createCheckedInBackground(context) }
    private val upcomingBackground : Drawable by lazy { createUpcomingBackground(context) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        // Runs after the lazy delegates above are created, so a new label always starts with the
        // checked-in look.
        this.asCheckedIn()
    }

    /**
     * Uses the same colour and background as asCheckedIn and asMobileKey; only the description key
     * differs.
     */
    fun asCanCheckIn() {
        this.setTextColor(checkedInTextColor)
        this.background = checkedInBackground
        // The text is looked up by key through getIceDescription on the context.
        this.text = context.getIceDescription("stateButtonCheckIn")
    }

    fun asCheckedIn() {
        this.setTextColor(checkedInTextColor)
        this.background = checkedInBackground
        this.text = context.getIceDescription("stateButtonCheckedIn")
    }

    fun asMobileKey() {
        this.setTextColor(checkedInTextColor)
        this.background = checkedInBackground
        this.text = context.getIceDescription("stateButtonMobileKey")
    }

    fun asCheckedOut() {
        this.setTextColor(checkedOutTextColor)
        this.background = checkedOutBackground
        this.text = context.getIceDescription("stateButtonCheckedOut")
    }

    fun asUpcoming() {
        this.setTextColor(upcomingTextColor)
        this.background = upcomingBackground
        this.text = context.getIceDescription("stateButtonUpcoming")
    }
}
