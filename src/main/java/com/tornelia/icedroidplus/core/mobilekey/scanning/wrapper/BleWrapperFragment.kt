/*
 * Shows the digital key screen only after a chain of checks passes: runtime permissions first,
 * then a present and enabled Bluetooth adapter, then location services before Android 12. Each
 * check either passes on to the next through showDigitalKeyWhenReady or starts a system request.
 * The answer to that request comes back into the same method, so the chain is evaluated again from
 * the top after every answer. Any refusal finishes the host activity. Once everything passes, the
 * key fragment is committed into this fragment's own container under a tag, and back presses are
 * forwarded to it.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.wrapper

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyFragment
import com.tornelia.icedroidplus.core.utility.OnBackPressable

/**
 * Asks for the Bluetooth scanning permissions, then for Bluetooth (and, before Android 12, location) to be turned on,
 * then hosts [DigitalKeyFragment]; closes the screen when any of them is refused.
 */
class BleWrapperFragment : Fragment(), OnBackPressable {

    /**
     * Computed on every read. From Android 12, scanning needs its own Bluetooth permissions; older
     * versions need fine location for a scan to return results.
     */
    private val permissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            // a fixed id: the key screen is put back into the same container when the activity is recreated
            FrameLayout(inflater.context).apply { id = R.id.bleWrapperContent }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, the child fragment manager already holds the restored key screen, so
        // the checks are skipped and no second instance is added.
        if (childFragmentManager.findFragmentByTag(TAG_DIGITAL_KEY) != null) return
        // Every permission must already be granted; if a single one is missing, the whole set is
        // requested again.
        if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
            showDigitalKeyWhenReady()
        } else {
            // The fragment's own requestPermissions routes the answer to
            // onRequestPermissionsResult below with REQUEST_PERMISSIONS.
            requestPermissions(permissions, REQUEST_PERMISSIONS)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Answers to other request codes are not this flow's and are ignored.
        if (requestCode != REQUEST_PERMISSIONS) return
        // An empty grantResults, which the platform delivers when the request is interrupted,
        // counts as a refusal and closes the screen like a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) showDigitalKeyWhenReady()
        else activity?.finish()
    }

    /**
     * Results come back through [com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity], which started the
     * requests and forwards them here.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // If the guest declines Bluetooth, the screen closes; if they accept, the whole check
            // runs again, so location is tested next.
            REQUEST_ENABLE_BLUETOOTH -> if (resultCode == Activity.RESULT_OK) showDigitalKeyWhenReady() else activity?.finish()
            // the settings screen answers nothing: the state is read again
            REQUEST_ENABLE_LOCATION -> if (locationIsOn()) showDigitalKeyWhenReady() else activity?.finish()
        }
    }

    /**
     * Handles only the first condition that is not met. The request it starts answers through
     * onActivityResult, which calls back here, so conditions are settled one at a time in this
     * order.
     */
    private fun showDigitalKeyWhenReady() {
        val adapter: BluetoothAdapter? =
                (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        when {
            // A null manager or adapter means there is nothing to scan with.
            adapter == null -> activity?.finish()
            !adapter.isEnabled -> @Suppress("DEPRECATION")
                requireActivity().startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
            // Reached only with Bluetooth on. From Android 12, locationIsOn is always true, so the
            // location settings are never opened there.
            !locationIsOn() -> @Suppress("DEPRECATION")
                requireActivity().startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_LOCATION)
            else -> showDigitalKey()
        }
    }

    /** Before Android 12 a Bluetooth scan finds nothing while location is off. */
    private fun locationIsOn(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
            (requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?)
                    ?.let { LocationManagerCompat.isLocationEnabled(it) } == true

    private fun showDigitalKey() {
        // replace swaps out anything already in the container. commitNow applies it at once, so
        // the tag lookup in onBackPressed finds the fragment straight away.
        childFragmentManager.beginTransaction()
                .replace(requireView().id, DigitalKeyFragment(), TAG_DIGITAL_KEY)
                .commitNow()
    }

    /**
     * Returns false, leaving back handling to the activity, while the key screen is not shown yet
     * or is not OnBackPressable.
     */
    override fun onBackPressed(): Boolean =
            (childFragmentManager.findFragmentByTag(TAG_DIGITAL_KEY) as? OnBackPressable)?.onBackPressed() ?: false

    companion object {
        private const val TAG_DIGITAL_KEY = "digital_key_fragment"
        /**
         * The three codes differ so that the callbacks above can tell their answers apart.
         */
        private const val REQUEST_PERMISSIONS = 4711
        private const val REQUEST_ENABLE_BLUETOOTH = 4712
        private const val REQUEST_ENABLE_LOCATION = 4713
    }
}
