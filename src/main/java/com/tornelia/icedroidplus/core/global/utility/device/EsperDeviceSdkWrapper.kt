/*
 * Implements the device wrapper on the imported device SDK and turns each callback-based SDK call
 * into an RxJava Single or Completable that finishes when the callback fires. init activates the
 * SDK with a token read from GlobalSettings, and isEnabled reports whether it is activated.
 * Clearing is passed on to the SDK, while suspension does nothing.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.global.utility.decodeSettingsString
import io.esper.devicesdk.EsperDeviceSDK
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Collections

object EsperDeviceSdkWrapper : DeviceSdkWrapper() {

    private const val TAG = "EsperDeviceSdkWrapper"

    override fun isEnabled(context: Context): Single<Boolean> = Single.create { emitter ->
        EsperDeviceSDK.getInstance(context).isActivated(object : EsperDeviceSDK.Callback<Boolean> {

            override fun onResponse(response: Boolean?) {
                // A null response counts as not activated.
                emitter.onSuccess(response == true)
            }

            override fun onFailure(t: Throwable) {
                emitter.onError(t)
            }
        })
    }

    override fun init(context: Context): Completable = Completable.create { emitter ->
        val token = GlobalSettings.getInstance().esperSdkToken
        when {
            // A null or empty token fails at once without calling the SDK; otherwise the stored
            // value is passed through decodeSettingsString before activation.
            token.isNullOrEmpty() -> emitter.onError(IllegalStateException("Esper SDK token is missing"))
            else -> EsperDeviceSDK.getInstance(context).activateSDK(decodeSettingsString(token),
                object : EsperDeviceSDK.Callback<Void> {

                    override fun onResponse(response: Void?) {
                        IceLogger.d(TAG, "Esper device SDK activated")
                        emitter.onComplete()
                    }

                    override fun onFailure(t: Throwable) {
                        IceLogger.e(TAG, "Esper device SDK failed", t)
                        emitter.onError(t)
                    }
                })
        }
    }

    /**
     * Completes immediately with no SDK call, so the suspend step in clearUserData has no effect
     * for this wrapper.
     */
    override fun setPackagesSuspended(context: Context, packages: Array<String>, suspended: Boolean) =
        Completable.complete()

    override fun stopAndClearUserData(context: Context, packages: Array<String>) =
        Completable.create { emitter ->
            val packagesArr = ArrayList<String>()
            // Copies the array into the ArrayList that clearAppData takes.
            Collections.addAll(packagesArr, *packages)
            EsperDeviceSDK.getInstance(context).clearAppData(packagesArr,
                object : EsperDeviceSDK.Callback<ArrayList<String>> {
                    override fun onResponse(t: ArrayList<String>?) {
                        // The returned list is ignored, and any response completes the stream.
                        emitter.onComplete()
                    }

                    override fun onFailure(t: Throwable) {
                        emitter.onError(t)
                    }
                })
        }
}
