/*
 * Base activity for key screens that, as each is created, lays content out behind the status bar
 * and styles that bar by system version. It also routes the toolbar up button to back navigation.
 * Window flags are changed through one helper that sets or clears bits without touching the
 * others.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.tornelia.icedroidplus.core.R

/**
 * Base activity for Key SDK related screens. Ensures that the app is
 * full screen.
 */
open class BaseKeyActivity: AuthenticatedUserActivity() {

    /**
     * Main-thread handler used to defer the back press until the menu callback has returned.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())


    /**
     * Every key screen is made full screen as it is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fullscreenApp()
    }

    private fun fullscreenApp() {
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)

        // Lets the layout extend under the status bar while keeping insets stable; later steps OR
        // into these flags instead of replacing them.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the translucent flag set above is cleared again, since a
            // status bar colour only shows when the window draws the bar background itself.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            setWindowFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true)
            window.statusBarColor = ContextCompat.getColor(this, R.color.lollipop_status_bar_background)
        }
        //set status bar color and icon style based on build version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.TRANSPARENT

            // Set flag of light status bar icons
            val decorView = window.decorView
            val systemUiVisibleFlags = window.decorView.systemUiVisibility
            // OR-ing keeps the layout flags set earlier while adding the light status bar flag,
            // which gives dark icons.
            decorView.systemUiVisibility = systemUiVisibleFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun setWindowFlag(bits: Int, on: Boolean) {
        val layoutParams = window.attributes
        if (on) {
            layoutParams.flags = layoutParams.flags or bits
        } else {
            // Clears only the given bits, leaving every other window flag as it was.
            layoutParams.flags = layoutParams.flags and bits.inv()
        }
        // Writing the attributes back is what applies the change to the window.
        window.attributes = layoutParams
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handler.post {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
