/*
 * Fragment that only inflates the key-loading layout; TAG exposes its simple class name.
 */
package com.tornelia.icedroidplus.core.mobilekey

import androidx.fragment.app.Fragment

import com.tornelia.icedroidplus.core.R

class MobileKeyEmptyLoadingScreen: Fragment(R.layout.fragment_key_loading) {


    companion object {
        val TAG: String = MobileKeyEmptyLoadingScreen::class.java.simpleName
    }
}
