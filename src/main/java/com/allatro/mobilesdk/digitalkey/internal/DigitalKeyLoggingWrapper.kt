/*
 * Wraps another DigitalKeyWithRx and passes keyId and scanning through to it, adding log lines
 * around the scan stream. Each log line ends with a context built from the lock type and the
 * reservation id, and forceLogUpload is called after every one. Subscription, each result, any
 * error and disposal are logged, in the order they happen on the stream. Errors from the wrapped
 * key never reach subscribers: they are logged and then replaced by a single UNLOCK_FAIL.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.android.logger.Logger
import com.allatro.logging.internal.withLockType
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.Observable

internal class DigitalKeyLoggingWrapper(private val key: DigitalKeyWithRx,
                                        private val keyType: AllatroLockType,
                                        private val reservationId: String,
                                        logger: Logger) : DigitalKeyWithRx {

    /**
     * Every message below goes through this lock-type-specific logger, not the logger passed to
     * the constructor.
     */
    private val logger = logger.withLockType(keyType)

    override val keyId: String get() = key.keyId
    override fun startScanning(): Observable<UnlockResult> =
        key.startScanning()
            .doOnSubscribe {
                logger.info("Start lock scanning. ${contextString()}")
                logger.forceLogUpload()
            }
            .doOnNext {
                // The when has no else branch, so adding a value to UnlockResult will not compile
                // until it is mapped here.
                val stringResult = when (it) {
                    UnlockResult.UNLOCK_FAIL -> "FAIL"
                    UnlockResult.UNLOCK_FAIL_KEY_REVOKED -> "KEY REVOKED"
                    UnlockResult.UNLOCK_SUCCESS -> "SUCCESS"
                }
                logger.info("Digital key scanning result: [$stringResult] ${contextString()}")
                logger.forceLogUpload()
            }
            .doOnError {
                // This must come before onErrorResumeNext. After that operator the error is turned
                // into one UNLOCK_FAIL followed by completion, so it could no longer be seen or
                // logged.
                logger.error("Digital key scanning error. ${contextString()})", it)
                logger.forceLogUpload()
            }
            .doOnDispose {
                // Runs only when a subscriber disposes, not when the stream completes or errors.
                logger.info("Digital key scanning stopped. ${contextString()}")
                logger.forceLogUpload()
            }
            .onErrorResumeNext { _: Throwable ->
                Observable.just(UnlockResult.UNLOCK_FAIL)
            }

    /**
     * For SALTO and reservation id R1, this returns "Context: [keyType=Salto] [reservationId=R1]".
     */
    private fun contextString(): String {
        // Lock types not listed fall back to the enum's toString.
        val keyTypeString = when (keyType) {
            AllatroLockType.ASSA_ABLOY -> "AssaAbloy"
            AllatroLockType.DORMAKABA -> "Dormakaba"
            AllatroLockType.SALTO -> "Salto"
            AllatroLockType.IXVOBEX -> "Ixvobex"
            AllatroLockType.KILT -> "KILT"
            AllatroLockType.MIWA -> "MIWA"
            AllatroLockType.ONITY -> "Onity"
            AllatroLockType.OPEN_KEY -> "OpenKey"
            else -> keyType.toString()
        }

        val contextParams = mutableListOf<String>()

        contextParams.add("[keyType=$keyTypeString]")
        contextParams.add("[reservationId=$reservationId]")

        return "Context: ${contextParams.joinToString(separator = " ")}"
    }
}
