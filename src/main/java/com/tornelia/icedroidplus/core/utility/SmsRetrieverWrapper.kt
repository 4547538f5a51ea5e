/*
 * Drives the SMS User Consent flow for a fragment. startSmsUserConsent asks Play services to watch
 * for one incoming SMS, and the receiver added by registerSmsReceiver handles the resulting
 * SMS_RETRIEVED_ACTION broadcast. On success it launches the consent intent through the fragment
 * with SMS_CONSENT_REQUEST, so the outcome arrives in the fragment's activity-result handling. The
 * receiver must be registered before the message arrives, and each registration needs exactly one
 * matching unregisterSmsReceiver call.
 */
package com.tornelia.icedroidplus.core.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.allatro.android.logger.Logger

class SmsRetrieverWrapper(private val fragment: Fragment, private val logger: Logger)  {
    private val smsRetrieverClient: SmsRetrieverClient
    private val smsReceiver: BroadcastReceiver

    /**
     * requireActivity throws if the fragment is not attached, so the wrapper can only be
     * constructed while the fragment has an activity.
     */
    init {
        this.smsRetrieverClient = SmsRetriever.getClient(fragment.requireActivity())
        this.smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                // Broadcasts with any other action are ignored.
                if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
                    // If the status extra is missing, the safe-call comparison below is false and
                    // the else branch logs "status: null".
                    val status = intent?.getParcelableExtra<Status>(SmsRetriever.EXTRA_STATUS)
                    if (status?.statusCode == CommonStatusCodes.SUCCESS) {
                        // Any Throwable raised while launching the consent intent is logged and
                        // swallowed, so onReceive always returns normally.
                        try {
                            fragment.startActivityForResult(
                                intent?.getParcelableExtra(SmsRetriever.EXTRA_CONSENT_INTENT),
                                SMS_CONSENT_REQUEST
                            )
                        } catch (e: Throwable) {
                            logger.error("SmsReceiver failure", e)
                        }
                    } else {
                        // Non-success statuses are only logged at debug level, and no consent
                        // screen is shown.
                        logger.debug("SmsReceiver failure with status: $status")
                    }
                }
            }
        }
    }

    fun startSmsUserConsent() {
        // A null sender asks for consent on a message from any sender.
        smsRetrieverClient.startSmsUserConsent(null)
            .addOnSuccessListener(fragment.requireActivity(), object: OnSuccessListener<Void> {
                override fun onSuccess(v: Void?) {
                    logger.debug("Started SMS retriever")
                }
            })
            .addOnFailureListener(fragment.requireActivity(), object: OnFailureListener {
                override fun onFailure(e: Exception) {
                    logger.error("Failed to start SMS retriever", e)
                }
            })
    }

    fun registerSmsReceiver() {
        // Passing SEND_PERMISSION means only broadcasters holding that permission reach this
        // receiver.
        fragment.requireActivity().registerReceiver(smsReceiver, IntentFilter().apply {
                addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            }, SmsRetriever.SEND_PERMISSION, null)
    }

    fun unregisterSmsReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so call this only once per registerSmsReceiver.
        fragment.requireActivity().unregisterReceiver(smsReceiver)
    }

    fun isSupported(): Boolean {
        return true
    }

    companion object {
        /**
         * This request code travels with the consent intent, so the fragment's result handler must
         * compare against this same constant.
         */
        const val SMS_CONSENT_REQUEST = 2
        const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
    }
}
