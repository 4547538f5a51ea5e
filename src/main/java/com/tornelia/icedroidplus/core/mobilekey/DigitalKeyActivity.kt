/*
 * Builds the launch intent for the digital key screen and, on creation, checks that a reservation
 * id was passed, then attaches one BleWrapperFragment under a fixed tag. Back presses and activity
 * results go to that fragment, found by tag. The screen re-applies its own status bar setup after
 * the base class's.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.scanning.wrapper.BleWrapperFragment
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.OnBackPressable
import timber.log.Timber

/**
 * Hosts [BleWrapperFragment] for the reservation passed in the intent.
 */
internal class DigitalKeyActivity : BaseKeyActivity() {

    companion object {

        private const val TAG_BLE_WRAPPER_FRAGMENT = "ble_wrapper_fragment"

        private const val ARG_RESERVATION_ID = "reservation_id"

        private const val ARG_IS_ASSA_ABLOY = "is_assa_abloy"

        private const val ARG_ROOM_NUMBER = "room_number"

        /**
         * Packs the three values under the keys the properties below read back.
         */
        fun startActivityIntent(context: Context, reservationId: String, isAssaAbloy: Boolean, roomNumber: String): Intent =
                Intent(context, DigitalKeyActivity::class.java).apply {
                    putExtra(ARG_RESERVATION_ID, reservationId)
                    putExtra(ARG_IS_ASSA_ABLOY, isAssaAbloy)
                    putExtra(ARG_ROOM_NUMBER, roomNumber)
                }
    }

    /**
     * onCreate finishes the screen when this extra is absent.
     */
    val reservationId: String?
        get() = intent.getStringExtra(ARG_RESERVATION_ID)

    val isAssaAbloy: Boolean
        get() = intent.getBooleanExtra(ARG_IS_ASSA_ABLOY, false)

    val roomNumber: String?
        get() = intent.getStringExtra(ARG_ROOM_NUMBER)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_wrapper)
        fullscreenApp()
        // Runs before the reservation check, so a screen that finishes straight away still counts
        // as a key use.
        MobileKeyEventHandler.getInstance().onKeyUse()
        if(!intent.hasExtra(ARG_RESERVATION_ID)){
            Timber.e("Failed to open DigitalKey screen: ARG_RESERVATION_ID is absent in Intent!")
            finish()
            return
        }
        // Adds the fragment only when none is found by tag, so after recreation the restored
        // fragment is kept; commitNow attaches it before onCreate returns.
        supportFragmentManager.findFragmentByTag(TAG_BLE_WRAPPER_FRAGMENT) ?: run {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, BleWrapperFragment(), TAG_BLE_WRAPPER_FRAGMENT)
                    .commitNow()
        }
    }

    /**
     * If the fragment is missing or not OnBackPressable the chain yields null and super is not
     * called; super runs only when the fragment returns false.
     */
    override fun onBackPressed() {
        // Only go back when the fragment did not consume the back press
        (supportFragmentManager.findFragmentByTag(TAG_BLE_WRAPPER_FRAGMENT) as? OnBackPressable)
                ?.onBackPressed()
                ?.takeIf { !it }
                ?.let {
                    super.onBackPressed()
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the fragment found by tag; nothing happens if it is absent.
        supportFragmentManager.findFragmentByTag(TAG_BLE_WRAPPER_FRAGMENT)?.onActivityResult(requestCode, resultCode, data)
    }


    private fun fullscreenApp() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        setWindowFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true)
        // On M and later (for example SDK 23) apply returns the non-null version, so the bar turns
        // transparent with the light flag added; below M takeIf yields null and the Lollipop
        // colour is used.
        Build.VERSION.SDK_INT.takeIf { it >= Build.VERSION_CODES.M }?.apply {
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } ?: run {
            window.statusBarColor = ContextCompat.getColor(this, R.color.lollipop_status_bar_background)
        }
    }

    private fun setWindowFlag(bits: Int, on: Boolean) {
        window.attributes.run {
            if (on) {
                flags = flags or bits
            } else {
                flags = flags and bits.inv()
            }
            window.attributes = this
        }
    }
}
