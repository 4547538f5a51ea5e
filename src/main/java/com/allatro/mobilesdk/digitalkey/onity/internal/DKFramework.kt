/*
 * Wraps the shared TR framework for the key creator: authorize swaps in a new auth code, updateKey
 * syncs credentials, startScanning discovers nearby locks and openDevice opens one. Every call
 * except resetFramework and stopScanning reaches the framework through one synchronized getter
 * that initialises it on first use, so no set-up call is needed. Scanning only starts once
 * authorisation has left both a sync URL and a device serial number. Results come back through
 * callbacks, not return values.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import android.content.Context
import android.content.pm.PackageManager
import com.allatro.android.logger.Logger
import com.brivono.fs.trframework.TRDevice
import com.brivono.fs.trframework.TRDiscoveryRequest
import com.brivono.fs.trframework.TRError
import com.brivono.fs.trframework.TRFramework
import com.brivono.fs.trframework.TRSyncRequest
import com.brivono.fs.trframework.TRSyncType

/**
 * The key creator's view of the TR framework: authorise the phone with a key's auth code against
 * the environment's sync host, synchronise its credentials, discover the locks and open one.
 * The sync host may be set by the application's meta-data [META_SYNC_HOST].
 */
internal class DKFramework(
    private val context: Context,
    private val logger: Logger,
    private val environment: OnityEnvironment
) {
    fun interface ErrorDelegate {
        fun onComplete(error: TRError?)
    }

    /** The shared framework, initialised on first use. */
    private val framework: TRFramework
        /**
         * Synchronized so two threads can't both initialise the framework; an init error is only
         * logged, and the instance is then looked up again.
         */
        @Synchronized get() = TRFramework.sharedInstance() ?: run {
            TRFramework.initFramework(context, FRAMEWORK_PASSWORD)?.let { logger.warning("TR framework init failed: $it") }
            TRFramework.sharedInstance()
        }

    /**
     * Read on every access, so the meta-data value, when present, wins over the environment's
     * host.
     */
    private val syncHost: String
        get() = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(META_SYNC_HOST) ?: environment.syncHost

    /** Drops the shared framework (it is initialised again on next use). */
    fun resetFramework() {
        TRFramework.sharedInstance()?.stopDiscovery()
        TRFramework.resetSharedFramework(context)?.let { logger.warning("TR framework reset failed: $it") }
    }

    /** Replaces any earlier authorisation with the one of this auth code. */
    fun authorize(authCode: String, delegate: ErrorDelegate) {
        val framework = framework
        // The new code is set only inside the removal's completion, so any older authorisation is
        // gone before it is applied.
        framework.removeAuthorizations {
            framework.setAuthorizationCode(authCode, syncHost, environment.pinCode) { error -> delegate.onComplete(error) }
        }
    }

    fun hasAuthorizedWithServer(): Boolean =
        !framework.syncUrl.isNullOrEmpty() && framework.localDeviceSerialNumber != null

    /** Synchronises the given data unless forceSync is off and the credentials were updated today. */
    fun updateKey(forceSync: Boolean, syncTypes: TRSyncType, callback: (Boolean, TRError?) -> Unit) {
        val framework = framework
        // A skipped sync reports (false, null); a caller tells it apart from a failed sync by the
        // null error.
        if (!forceSync && framework.isLocalDeviceUpToDate) {
            callback(false, null)
            return
        }
        val request = TRSyncRequest.requestWithSyncType(syncTypes)
        request.syncCompletedCallback = TRFramework.TRErrorDelegate { error -> callback(error == null, error) }
        framework.requestSyncWithServer(request)
    }

    /** Discovers the locks in range; a null error means the phone is not authorised. */
    fun startScanning(
        onStart: () -> Unit,
        onFinish: () -> Unit,
        onError: (TRError?) -> Unit,
        onDevices: (List<TRDevice>) -> Unit
    ) {
        // Checked first, so an unauthorised phone gets onError(null) and no discovery request is
        // made.
        if (!hasAuthorizedWithServer()) {
            onError(null)
            return
        }
        val request = TRDiscoveryRequest.discoveryRequest()
        request.delegate = object : TRDiscoveryRequest.TRDiscoveryDelegate {
            override fun nearbyDevicesChanged(devices: ArrayList<TRDevice>) {
                // Updates with no devices are dropped, so onDevices only ever sees a non-empty
                // list.
                if (devices.isNotEmpty()) onDevices(devices)
            }

            override fun discoveryStarted() = onStart()

            override fun discoveryEnded() = onFinish()

            override fun discoveryError(devicesRemain: Boolean, error: TRError) = onError(error)
        }
        framework.startDiscovery(request)
    }

    fun stopScanning() {
        // Uses sharedInstance rather than the getter, so stopping never initialises the framework.
        TRFramework.sharedInstance()?.stopDiscovery()
    }

    fun openDevice(device: TRDevice, callback: (TRError?) -> Unit) {
        // The other completion values are dropped, and only the error is passed on.
        framework.requestOpen(device, environment.pinCode) { _, _, error -> callback(error) }
    }

    companion object {
        const val META_SYNC_HOST = "com.allatro.mobilesdk.digitalkey.onity.SYNC_HOST"
        private const val FRAMEWORK_PASSWORD = "allatro-digital-key"
    }
}
