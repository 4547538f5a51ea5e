/*
 * Turns incoming push messages into local actions: key status syncs, message refreshes and system
 * notifications for reservations. Each message goes into one queue, which handles messages one
 * after another in arrival order. Content and key messages first pass a check that their affiliate
 * id matches a stored reservation's hotel. Each shown notification is first saved as a row through
 * the DAO, and its number becomes the Android notification id. One message's failure is logged and
 * swallowed, so later messages are still handled.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.NotificationCompat
import androidx.room.EmptyResultSetException

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationDao
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationEntity
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.Session

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor

/**
 * The description provider is a public var with a default, so it can be swapped after
 * construction; it is read only when a key-activated notification is built.
 */
class PushMessageProcessor @JvmOverloads constructor(
    private val context: Context,
    private val iceAllatroGlue: IceAllatroGlue,
    private val reservationNotificationDao: ReservationNotificationDao,
    var iceDescriptionsProvider: (String, String) -> String = { sectionName, langKey ->
        IceDescriptions.get(context, sectionName, langKey)
    }
) {

    // Calls to processMessage feed this queue, and the pipeline built in init is its only
    // subscriber.
    private val pushMessageQueue: PublishProcessor<PushMessageData> = PublishProcessor.create()

    init {
        // With the buffer plus concatMapCompletable, a message waits until the previous message's
        // Completable has finished, so DAO numbering and notifications never overlap.
        pushMessageQueue
            .onBackpressureBuffer()
            .concatMapCompletable {
                // App-install messages skip the affiliate check and are only logged; types not
                // matched by the when are logged as warnings.
                val pushComplete: Completable =
                    when (it) {
                        is PushMessageContent -> filterPushByAffId(it.affiliateId).flatMapCompletable { b ->
                            if (b)
                                // Any exception thrown while building this Completable, such as a
                                // failed requireNotNull, happens inside the flatMapCompletable
                                // lambda and so arrives as an error that is handled at the end of
                                // this message.
                                processContentMessage(it)
                            else
                                Completable.fromAction { IceLogger.d(TAG, "PushMessageContent was blocked, affiliateId: ${it.affiliateId}") }

                        }
                        is PushMessageAppInstall -> {
                            Completable.fromAction { IceLogger.d(TAG, "App install has changed: $it") }
                        }
                        is PushMessageKey -> filterPushByAffId(it.affiliateId).flatMapCompletable { b ->
                            if (b)
                                processKeyPushMessage(it)
                            else
                                Completable.fromAction { IceLogger.d(TAG, "PushMessageKey was blocked, affiliateId: ${it.affiliateId}") }
                        }
                        else -> Completable.fromAction { IceLogger.w(TAG, "Unknown push data: $it") }
                    }

                // Logging the error and completing here keeps one bad message from ending the
                // whole queue.
                pushComplete.doOnError { e -> IceLogger.e(TAG, "push processing FAILED", e) }.onErrorComplete()
            }
            // Subscribed at once (not later on another thread), so a message handed in right after construction, as
            // the first push that starts the app is, is not lost.
            .onErrorComplete()
            .repeat()
            .subscribe()
    }

    // Safe to call from any thread that pushes a message; the work runs later in the init
    // pipeline, not in this call.
    fun processMessage(data: PushMessageData) {
        pushMessageQueue.onNext(data)
    }

    // A null or empty id always passes. Otherwise dashes are removed on both sides before
    // comparing, so an affiliate id "ab-12" matches a stored hotel id "ab12".
    private fun filterPushByAffId(affId: String?): Single<Boolean> =
        Single.defer {
            if (affId.isNullOrEmpty())
                Single.just(true)
            else {
                iceAllatroGlue.mobileKeyStatePersister.getAllReservations().map { list ->
                    list.map { it.hotelId.replace("-", "") }
                        .contains(affId.replace("-", ""))
                }
            }
        }

    private fun processKeyPushMessage(data: PushMessageKey): Completable {
        // A missing id logs an error and completes normally, so it is not reported a second time
        // by the handler at the end of the queue.
        if (data.reservationId == null || data.keyId == null) return Completable.fromAction {
            IceLogger.e(TAG, "Received Push about key, Reservation ID and Key ID have to be not null!")
        }

        return when (data.actionType) {
            // An expired or revoked key only asks the SDK to resync that reservation's key status;
            // no notification is shown.
            PushActionType.KEY_EXPIRED, PushActionType.KEY_REVOKED ->
                iceAllatroGlue.sdk.flatMapCompletable { sdk -> sdk.synchronizeKeyStatus(data.reservationId) }.doOnComplete { IceLogger.d(TAG, "Revoke key DONE") }
                    .doOnSubscribe { IceLogger.d(TAG, "Received Push about ${data.actionType} key ID: ${data.keyId} for Reservation ID: ${data.reservationId}") }

            // Shows a notification with the provider's text for the "mobileKey" section and the
            // "keyActivated" key; a null affiliate id fails the message here.
            PushActionType.KEY_ACTIVATED ->
                showContentMessageNotification(requireNotNull(data.affiliateId), requireNotNull(data.reservationId), data.keyId,
                    iceDescriptionsProvider("mobileKey", "keyActivated"))
            else -> Completable.fromAction { IceLogger.d(TAG, "Received Push about ${data.actionType} key ID: ${data.keyId} for Reservation ID: ${data.reservationId}") }
        }
    }

    private fun processContentMessage(data: PushMessageContent): Completable {
        //When Notification is delivered update session messages
        val updateMessagesRegardless = Session.getInstance().updateMessages(context)

        // A notification is shown only for RESERVATION content that has a message; session
        // messages are refreshed in every case.
        val showNotification = if (data.contentType == PushContentType.RESERVATION && data.message != null) {
            val forceSpecifiedReservationId = when {
                // Uses the content id when the reservation id is null or empty.
                data.reservationId.isNullOrEmpty() -> data.contentId
                else -> data.reservationId
            }
            showContentMessageNotification(requireNotNull(data.affiliateId), requireNotNull(forceSpecifiedReservationId), null, data.message)
        } else
            Completable.fromAction { IceLogger.w(TAG, "Unknown push data: $data") }

        // Both Completables run, and an error is held back until both end, so a failed refresh
        // does not cancel the notification and the reverse also holds.
        return Completable.mergeArrayDelayError(updateMessagesRegardless, showNotification)
    }

    private fun showContentMessageNotification(affId: String, reservationId: String, keyId: String?, message: String?): Completable {
        // Reads the largest stored notification number. Once it reaches 111 or more, the table is
        // cleared before the next row is inserted, and the number after the inserted row's becomes
        // the notification id.
        return reservationNotificationDao
            .getMaxNotificationId()
            // MAX over the still empty table is NULL, which the query signals as an empty result: numbering starts at 1
            .onErrorReturn { if (it is EmptyResultSetException) 0 else throw it }
            .flatMap { if (it > 0 && MAX_NOTIFICATION_ID - it <= 1) reservationNotificationDao.deleteAll().toSingleDefault(Integer.MIN_VALUE) else Single.just(it) }
            .flatMap { maxId -> reservationNotificationDao.insert(ReservationNotificationEntity(null, affId, reservationId, keyId, maxId + 1)).toSingleDefault(maxId + 1) }
            .doOnSuccess {
                //build notification
                registerNotificationChannels()
                // When the package has no launch intent, the error goes down this message's chain
                // and no notification is shown.
                val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: throw IllegalArgumentException("Required value was null.")
                // Together these flags open the app's launch activity as a fresh task, clearing
                // any existing one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                // The extra asks the launched screen to open the "Mobile Key" menu.
                intent.putExtra("navigateToMenu", "Mobile Key")

                // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one
                // PendingIntent, whose extras the latest call overwrites.
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat
                    .Builder(ContextThemeWrapper(context, IceThemeUtils.propertyTheme), CHANNEL_RESERVATIONS)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)

                // Notifications with different ids stay side by side; a repeated id replaces the
                // earlier notification.
                val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                //Display notification
                mNotificationManager.notify(it, notificationBuilder.build())
            }
            .doAfterSuccess {
                // Runs after the notification has been posted, so the log confirms the id that was
                // actually used.
                IceLogger.d(TAG, "Display notification with id=$it")
            }
            .ignoreElement()
    }

    // Called before each notification; on Android O and later, creating a channel that already
    // exists does not create a second one.
    private fun registerNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannelName =
                context.getString(R.string.key_notification_channel_main)
            val notificationChannelDescription =
                context.getString(R.string.key_notification_channel_desc_main)

            // Default importance, with lights and vibration enabled, is stored in the channel, so
            // on those versions it overrides what the builder sets.
            NotificationChannel(CHANNEL_RESERVATIONS, notificationChannelName, android.app.NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = notificationChannelDescription }
                .apply { enableLights(true) }
                .apply { enableVibration(true) }
                .let { notificationManager.createNotificationChannel(it) }
        }
    }

    companion object {
        private const val CHANNEL_RESERVATIONS = "reservations"
        private const val TAG = "PushMessageProcessor"
        /**
         * Limit on stored notification numbers; the check in showContentMessageNotification clears
         * the table as this value is approached.
         */
        private const val MAX_NOTIFICATION_ID = 112
    }
}
