/*
 * Shows the how-to-use digital key fragment under a toolbar whose up button, handled in the base
 * class, goes back; the title is hidden.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.HowToUseDigitalKeyFragment

/**
 * Hosts [HowToUseDigitalKeyFragment] below a toolbar with an up button.
 */
internal class HowToUseDigitalKeyActivity : BaseKeyActivity() {

    companion object {
        private const val TAG_HOW_TO_USE_FRAGMENT = "how_to_use_digital_key_fragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use_digital_key)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Adds the fragment only when none with this tag exists yet, so recreation reuses the
        // restored one; commitNow attaches it before onCreate returns.
        supportFragmentManager.findFragmentByTag(TAG_HOW_TO_USE_FRAGMENT) ?: run {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, HowToUseDigitalKeyFragment(), TAG_HOW_TO_USE_FRAGMENT)
                    .commitNow()
        }
    }
}
