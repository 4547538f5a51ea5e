package com.tornelia.icedroidplus.core.mobilekey.scanning.wrapper

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyFragment
import com.tornelia.icedroidplus.core.utility.OnBackPressable

/**
 * Asks for the Bluetooth scanning permissions, then hosts [DigitalKeyFragment]; closes the screen when they are refused.
 */
class BleWrapperFragment : Fragment(), OnBackPressable {

    private val permissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentByTag(TAG_DIGITAL_KEY) != null) return
        if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
            showDigitalKey()
        } else {
            requestPermissions(permissions, REQUEST_PERMISSIONS)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSIONS) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) showDigitalKey()
        else activity?.finish()
    }

    private fun showDigitalKey() {
        childFragmentManager.beginTransaction()
                .replace(requireView().id, DigitalKeyFragment(), TAG_DIGITAL_KEY)
                .commitNow()
    }

    override fun onBackPressed(): Boolean =
            (childFragmentManager.findFragmentByTag(TAG_DIGITAL_KEY) as? OnBackPressable)?.onBackPressed() ?: false

    companion object {
        private const val TAG_DIGITAL_KEY = "digital_key_fragment"
        private const val REQUEST_PERMISSIONS = 4711
    }
}
