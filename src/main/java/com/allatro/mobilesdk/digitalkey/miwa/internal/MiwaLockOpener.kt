/*
 * Lock opener for MIWA locks, built on InfiniteLockOpener with a Long key and an Int result.
 * startOpening registers a receiver, asks the ALV2 service to authenticate with the key, and
 * succeeds with the first matching result broadcast. mapUnlockResultFunc then turns that Int into
 * an UnlockResult.
 */
package com.allatro.mobilesdk.digitalkey.miwa.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.InfiniteLockOpener
import com.zallania.alv2core.ble.Alv2Service
import com.zallania.alv2core.ble.Alv2ServiceStart
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Sends the stored key (its row id in the ALV2 key database) to the nearest lock through the ALV2
 * service and waits for the service's result broadcast.
 */
internal class MiwaLockOpener(
    private val context: Context,
    private val serialKey: String?,
    ioScheduler: Scheduler = Schedulers.io()
) : InfiniteLockOpener<Long, Int>(RETRY_DELAY_MS, ioScheduler) {

    override fun startOpening(vendorKey: Long, logger: Logger): Single<Int> = Single.create { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts for other actions or other keys are ignored; an intent without an id
                // reads as -1.
                if (intent.getStringExtra(Alv2Service.EXT_ACTION) == ACTION_AUTH &&
                    intent.getLongExtra(Alv2Service.EXT_ID, -1) == vendorKey
                ) {
                    // A missing result reads as RESULT_ERROR. Only the first success counts: the
                    // Single then disposes, which unregisters the receiver.
                    emitter.onSuccess(intent.getIntExtra(Alv2Service.EXT_RESULT, Alv2Service.RESULT_ERROR))
                }
            }
        }
        val filter = IntentFilter(Alv2Service.ACTION_RESULT)
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
        // app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        // Unregistering on disposal also covers an attempt that is cancelled before any broadcast
        // arrives.
        emitter.setCancellable { context.unregisterReceiver(receiver) }
        logger.debug("Send Miwa key $vendorKey to the lock")
        // The auth request is sent only after the receiver is registered, so a fast result cannot
        // be missed.
        Alv2ServiceStart(context, serialKey).startAuth(vendorKey, RSSI_THRESHOLD, COMMON_RSSI_THRESHOLD, SCAN_TIMEOUT_MS)
    }

    /**
     * RESULT_NO_KEY maps to a revoked key, and every other code except RESULT_OK maps to a plain
     * failure.
     */
    override fun mapUnlockResultFunc(vendorOpeningResult: Int): UnlockResult = when (vendorOpeningResult) {
        Alv2Service.RESULT_OK -> UnlockResult.UNLOCK_SUCCESS
        Alv2Service.RESULT_NO_KEY -> UnlockResult.UNLOCK_FAIL_KEY_REVOKED
        else -> UnlockResult.UNLOCK_FAIL
    }

    /** Nothing is retried: every failure is reported and the next attempt follows after the delay. */
    override fun retryFunction(errors: Flowable<out Throwable>, logger: Logger): Flowable<out Any> =
        errors.flatMap { error ->
            logger.error("Miwa lock opening failed", error)
            Flowable.error<Any>(error)
        }

    companion object {
        private const val ACTION_AUTH = "action_auth"
        private const val RETRY_DELAY_MS = 2000L
        private const val RSSI_THRESHOLD = -80
        private const val COMMON_RSSI_THRESHOLD = -70
        private const val SCAN_TIMEOUT_MS = 10000
    }
}
