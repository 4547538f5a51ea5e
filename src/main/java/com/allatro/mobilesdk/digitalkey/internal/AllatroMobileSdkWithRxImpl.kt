/*
 * Implements the Rx-based SDK entry point. Each public method first checks a destroyed flag, then
 * hands the work to an API client, a persister, the key manager, or one of the check-in/out and
 * ID-verification helpers built in the constructor. Digital keys are made per reservation by the
 * key creator registered for the reservation's lock type, and the resulting Single is cached per
 * reservation and shared among subscribers. Several calls read the stored app install and cast it
 * to AllatroAppInstall before using it. destroy() sets the flag once subscribed and wipes
 * reservations, check-in/out state, match data, the app install, key creators and keys, after
 * which the guarded methods return the shared destroyed error.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.content.Context

import com.allatro.android.logger.Logger
import com.allatro.android.logger.withReservationId
import com.allatro.android.logger.withTag
import com.allatro.api.v1.TwilioVerificationChannel
import com.allatro.api.v1.TwilioVerificationLocale
import com.allatro.api.v1.ticket.TicketDetailsResponse
import com.allatro.logging.internal.withLockType
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioException
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.SdkInternalAppInstall
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

/**
 * Wires the injected clients and persisters into the SDK; the last-name-match client and the key
 * creator factories are only used here to build the helpers and key creators below, so they are
 * not kept as fields.
 */
internal class AllatroMobileSdkWithRxImpl(
    private val context: Context,
    private val kcsBaseClient: KcsBaseClient,
    kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient,
    private val dksClient: DksClient,
    private val kcsTicketClient: KcsTicketClient,
    private val kcsCacaoClient: KcsCacaoClient,
    private val myCheckClient: MyCheckClient,
    private val reservationsManager: ReservationManager,
    private val keyManager: KeyManager,
    private val keystore: Keystore,
    private val appInstallPersister: AppInstallPersister,
    private val mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
    private val norrilinMatchPersister: NorrilinMatchPersister,
    private val folioDownloader: FolioDownloader,
    private val environment: ApiEnvironment,
    keyCreatorFabrics: List<KeyCreatorFactory>,
    private val logger: Logger
) : AllatroMobileSdkWithRx {

    /**
     * Builds one key creator per factory, keyed by the factory's lock type, and gives each a
     * logger tagged with that lock type; if two factories report the same lock type, toMap keeps
     * the later one.
     */
    private val keyCreators = keyCreatorFabrics.map {
        it.lockType to it.buildKeyCreator(context, keystore, logger.withLockType(it.lockType), environment)
    }.toMap()
    /**
     * Shared by the start and observe calls for both check-in and check-out, so state written by a
     * start call is what the observe calls read back through the same persister.
     */
    private val checkInOutLogic = CheckInOutLogic(
        context,
        mobileCheckInCheckOutStatePersister,
        kcsBaseClient
    )
    /**
     * Serves both the last-name and selfie matches and the status observation for them, backed by
     * the persister that destroy() clears.
     */
    private val norrilinVerificationLogic = NorrilinVerificationLogic(
        norrilinMatchPersister,
        kcsBaseClient,
        kcsBaseLastNameMatchClient
    )
    /**
     * Set to true only when the Completable returned by destroy() is subscribed, not when
     * destroy() is called, and never reset afterwards.
     */
    private var isDestroyed: Boolean = false
    private val lock = Any()
    /**
     * Caches the key-creation Single per reservation id; entries are added in getDigitalKey and
     * are never removed in this class.
     */
    private val reservationIdKeySingleMap = mutableMapOf<String, Single<DigitalKeyWithRx>>()
    /**
     * A single exception instance is returned by every guarded method once the SDK is destroyed.
     */
    private val sdkDestroyedException = IllegalStateException("SDK has been destroyed. Please, recreate SDK from scratch.")

    /**
     * Returns a cached Single for the reservation. Because it is built with
     * share().singleOrError(), subscribers that overlap share one creation run; once that run has
     * finished, a new subscriber subscribes upstream again and starts a new creation, including
     * after a failure.
     */
    override fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx> {
        // Checked before taking the lock, so a destroyed SDK neither logs nor touches the cache.
        if (isDestroyed) return Single.error(sdkDestroyedException)

        logger.withReservationId(reservationId)
            .info("Start digital key creation")

        // The lock makes the contains-check and insert one step, so two threads asking for the
        // same reservation at once get the same Single.
        synchronized(lock) {
            // One shared key creation per reservation, reused by every subscriber
            if (!reservationIdKeySingleMap.containsKey(reservationId)) {
                // Only assembles the chain; the reservation lookup and key creation run when
                // someone subscribes.
                reservationIdKeySingleMap[reservationId] = reservationsManager.getReservation(reservationId)
                    .flatMap { reservation ->
                        val appInstall = appInstallPersister.getAppInstall() as AllatroAppInstall
                        val lockType = reservation.lockType
                        val requestLogger = logger.withReservationId(reservationId).withLockType(lockType).withTag("DigitalKeyCreation")

                        requestLogger.info("Start digital key creation for reservation '$reservationId' (key type '$lockType')")
                        // An unknown lock type is logged, triggers a forced log upload, and the
                        // throw inside flatMap turns into the Single's error.
                        val keyCreator: KeyCreator = keyCreators[lockType] ?: run {
                            val error = NotSupportedKeyType(lockType)
                            requestLogger.error("Error during digital key creation", error)
                            requestLogger.forceLogUpload()
                            throw error
                        }

                        // Each created key is wrapped so later operations on it log with this
                        // reservation id and lock type.
                        keyCreator.createKey(reservation, KeyCreatorApiClientImpl(kcsBaseClient, dksClient), appInstall, keyManager, requestLogger)
                            .map<DigitalKeyWithRx> { DigitalKeyLoggingWrapper(it, lockType, reservationId, requestLogger) }
                            .doOnSuccess { requestLogger.info("Digital key created") }
                            .doOnError { requestLogger.error("Error during digital key creation", it) }
                    }
                    .toObservable()
                    .share()
                    .singleOrError()
            }

            // The entry exists because it was inserted above while holding the same lock.
            return reservationIdKeySingleMap[reservationId]!!
        }
    }

    /**
     * Removing, checking and syncing keys go straight to the key manager; only the destroyed check
     * is added here.
     */
    override fun removeDigitalKey(reservationId: String): Completable {
        return if (isDestroyed) Completable.error(sdkDestroyedException)
        else keyManager.removeKey(reservationId)
    }

    override fun hasDigitalKey(reservationId: String): Observable<Boolean> {
        return if (isDestroyed) Observable.error(sdkDestroyedException)
        else keyManager.hasKey(reservationId)
    }

    override fun synchronizeKeyStatus(reservationId: String): Completable {
        return if (isDestroyed) Completable.error(sdkDestroyedException)
        else keyManager.updateKeyStatus(reservationId)
    }

    override fun getAppInstall(): Single<String> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        // fromCallable postpones reading the persister until subscription, so a failed cast
        // becomes an error instead of being thrown to the caller.
        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map { it as AllatroAppInstall }
            .map { it.appInstallId }
    }

    override fun updateFcmToken(fcmToken: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        // Sends the current install with the new token, then stores the install the server
        // returns, cast to SdkInternalAppInstall; nothing is stored if the request fails.
        val updateFcmCompletable = Single.fromCallable { appInstallPersister.getAppInstall() }
            .map { it as AllatroAppInstall }
            .flatMap { kcsBaseClient.updateAppInstall(it, fcmToken) }
            .doOnSuccess { logger.info("AppInstall updated: '$it'") }
            .doOnSuccess { appInstallPersister.setAppInstall(it as SdkInternalAppInstall) }
            .ignoreElement()

        return updateFcmCompletable
    }

    override fun getUserInfo(): Single<AllatroUser> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return kcsBaseClient.getCurrentLoggedInUser()
    }

    override fun getActiveReservationsList(): Single<List<AllatroReservationWithDetails>> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return kcsBaseClient.getReservations()
    }

    override fun getMostRecentCheckedInReservation(): Maybe<AllatroReservationWithDetails> {
        if (isDestroyed) return Maybe.error(sdkDestroyedException)

        // Fetches all reservations and keeps the checked-in one with the latest check-in time; if
        // none is checked in, the Maybe completes empty.
        return kcsBaseClient.getReservations()
            .flatMapMaybe {
                // For example, checked-in reservations with check-in times 100 and 200 plus one
                // not checked in yield the one at 200.
                val checkedInReservationWithDetails = it
                    .filter { it.state == AllatroReservationState.CHECKED_IN }
                    .maxByOrNull { it.checkInTime }
                checkedInReservationWithDetails?.let { Maybe.just(checkedInReservationWithDetails) } ?: Maybe.empty()
            }
    }

    override fun getReservationById(reservationId: String): Maybe<AllatroReservationWithDetails> {
        if (isDestroyed) return Maybe.error(sdkDestroyedException)

        // Looks up the reservation in the full list from the server rather than in local storage;
        // if ids repeat, firstOrNull returns the first match.
        return kcsBaseClient.getReservations()
            .flatMapMaybe {
                val resultReservationDetails = it
                    .firstOrNull { reservation -> reservation.id == reservationId }
                resultReservationDetails?.let { Maybe.just(resultReservationDetails) } ?: Maybe.empty()
            }
    }

    override fun tryToImportReservation(
        confirmationNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.ReservationImportResult> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return kcsBaseClient.importReservation(confirmationNumber, lastName)
    }

    override fun tryToImportReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return kcsBaseClient.importReservationByLoyaltyNumber(loyaltyNumber, lastName)
    }

    override fun verifyPhoneNumber(phone: String, channel: AllatroMobileSdkWithRx.PhoneValidationChannel, locale: Locale): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        // Only CALL maps to a voice call; every other channel value is sent as SMS.
        val twilioVerificationChannel = if (channel == AllatroMobileSdkWithRx.PhoneValidationChannel.CALL)
            TwilioVerificationChannel.CALL
        else
            TwilioVerificationChannel.SMS
        // The locale parameter is shadowed here by its language code; the next lines compare that
        // code, ignoring case, against the enum names, either as is or with hyphens removed, and
        // fall back to EN when none match.
        val locale = locale.getLanguage()
        val twilioLocale =
            TwilioVerificationLocale.values().firstOrNull { it.name.equals(locale, true) || it.name.equals(locale.replace("-", ""), true) } ?:
            TwilioVerificationLocale.EN

        return kcsBaseClient.verifyPhoneNumber(phone, twilioVerificationChannel, twilioLocale)
    }

    override fun tryToImportReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.PhoneReservationImportResult> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return kcsBaseClient.importReservationByPhoneNumber(phone, verificationCode, lastName)
    }

    override fun getFolio(reservationId: String): Maybe<Folio> {
        if (isDestroyed) return Maybe.error(sdkDestroyedException)

        // A missing folio URL completes empty without a download; a URL leads to a download
        // emitted as the folio.
        return kcsBaseClient
            .getFolioUrl(reservationId)
            .flatMapSingleElement { folioDownloader.downloadFolio(it) }
            .onErrorComplete {
                // A FolioException is logged with its error code and, when not blank, its message,
                // then swallowed so the caller sees an empty Maybe; any other error is passed on.
                if (it is FolioException) {
                    logger.error("Error code ${it.errorCode} during folio request ${it.message?.takeIf { message -> message.isNotBlank() }?.let { message -> ", error: $message" } ?: ""}")
                    true
                } else {
                    false
                }
            }
    }

    override fun emailFolio(reservationId: String, email: String): Single<TicketDetailsResponse> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        // Reads and casts the stored install at subscription time, then files an email-folio
        // ticket with it; the server's ticket details are the result.
        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map { it as AllatroAppInstall }
            .flatMap { appInstall -> kcsTicketClient.postEmailFolioRequest(appInstall, reservationId, email) }
    }

    override fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return kcsCacaoClient.getMessagesForReservation(reservationId)
    }

    override fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        return kcsCacaoClient.markMessageRead(reservationId, messageId, isRead)
    }

    override fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        return kcsCacaoClient.markMessageDismissed(reservationId, messageId, isDismissed)
    }

    override fun destroy(): Completable {
        // mergeArrayDelayError subscribes all six cleanup steps together and reports an error only
        // after all of them end, so one failing step does not stop the others.
        return Completable
            .mergeArrayDelayError(
                reservationsManager.removeAllReservations(),
                mobileCheckInCheckOutStatePersister.clear(),
                norrilinMatchPersister.clear(),
                deleteAppInstall(),
                destroyKeyCreators(),
                keyManager.removeAllKeys().onErrorComplete().doOnComplete { keystore.clear() }
            )
            .doOnSubscribe { isDestroyed = true }
            .doOnError { logger.error("Error during SDK destroy", it) }
            .onErrorComplete()
            .doOnComplete { logger.info("SDK destroy completed") }
    }

    /**
     * Works like emailFolio: the stored install is cast and sent with the notes and check-in time
     * as a ticket request.
     */
    override fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long): Single<TicketDetailsResponse> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        return Single.fromCallable { appInstallPersister.getAppInstall() }
            .map { it as AllatroAppInstall }
            .flatMap { appInstall -> kcsTicketClient.postExpeditedCheckInRequest(appInstall, reservationId, notes, timeOfCheckIn) }
    }

    override fun matchIdLastName(reservationId: String, documentId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        // Requests are logged with this reservation id and tag; the match itself runs on the IO
        // scheduler.
        val requestLogger = logger.withReservationId(reservationId).withTag("NorrilinLastNameVerification")

        return norrilinVerificationLogic
            .internalMatchLastName(
                reservationId = reservationId,
                documentId = documentId,
                logger = requestLogger,
                scheduler = Schedulers.io()
            )
    }

    override fun matchIdSelfie(reservationId: String, selfie: File): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        val requestLogger = logger.withReservationId(reservationId).withTag("NorrilinSelfieVerification")

        return norrilinVerificationLogic
            .internalMatchSelfie(
                reservationId = reservationId,
                selfie = selfie,
                logger = requestLogger,
                scheduler = Schedulers.io()
            )
    }

    /**
     * The public observe methods pin the IO scheduler; the scheduler-taking overloads below let
     * the caller choose it.
     */
    override fun observeMatchIdStatus(reservationId: String, matchType: MatchType): Observable<TaskState> {
        return observeMatchIdStatus(reservationId, matchType, Schedulers.io())
    }

    override fun startMobileCheckIn(
        reservationId: String,
        attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap,
        paymentTypeInformation: AllatroMobileSdkWithRx.PaymentTypeInformation
    ): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        val requestLogger = logger.withReservationId(reservationId).withTag("CheckIn")

        // Only credit card payment info is sent to the check-in logic; any other payment type uses
        // the overload without card details.
        return when (paymentTypeInformation) {
            is AllatroMobileSdkWithRx.PaymentTypeInformation.CreditCard ->
                checkInOutLogic.internalStartMobileCheckIn(
                    reservationId = reservationId,
                    creditCardInformation = paymentTypeInformation,
                    attachments = attachments,
                    logger = requestLogger,
                    scheduler = Schedulers.io()
                )
            else -> checkInOutLogic.internalStartMobileCheckIn(
                reservationId = reservationId,
                attachments = attachments,
                logger = requestLogger,
                scheduler = Schedulers.io()
            )
        }
    }

    override fun getPaymentRefreshToken(affiliateId: String): Single<AllatroMobileSdkWithRx.PaymentRefreshToken> {
        if (isDestroyed) return Single.error(sdkDestroyedException)

        // Copies just the refresh token and publishable key from the client response into the
        // public type.
        return myCheckClient.getRefreshToken(affiliateId)
            .map { AllatroMobileSdkWithRx.PaymentRefreshToken(it.getRefreshToken(), it.getPublishableKey()) }
    }

    override fun observeMobileCheckInState(reservationId: String): Observable<TaskState> {
        return observeMobileCheckInState(reservationId, Schedulers.io())
    }

    override fun startMobileCheckOut(reservationId: String): Completable {
        if (isDestroyed) return Completable.error(sdkDestroyedException)

        val requestLogger = logger.withReservationId(reservationId).withTag("CheckOut")

        return checkInOutLogic.internalStartMobileCheckOut(reservationId, requestLogger, Schedulers.io())
    }

    override fun observeMobileCheckOutState(reservationId: String): Observable<TaskState> {
        return observeMobileCheckOutState(reservationId, Schedulers.io())
    }

    /**
     * Observes check-in progress for one reservation through the shared check-in/out logic; the
     * destroyed check happens when this is called, not when the Observable is subscribed.
     */
    internal fun observeMobileCheckInState(reservationId: String, scheduler: Scheduler): Observable<TaskState> {
        if (isDestroyed) return Observable.error(sdkDestroyedException)

        val requestLogger = logger.withReservationId(reservationId).withTag("CheckIn")

        return checkInOutLogic.listenForCheckInCheckOutOperationState(reservationId, OperationType.CHECK_IN, requestLogger, scheduler)
    }

    /**
     * Same as the check-in observer but with the check-out operation type and tag.
     */
    internal fun observeMobileCheckOutState(reservationId: String, scheduler: Scheduler): Observable<TaskState> {
        if (isDestroyed) return Observable.error(sdkDestroyedException)

        val requestLogger = logger.withReservationId(reservationId).withTag("CheckOut")

        return checkInOutLogic.listenForCheckInCheckOutOperationState(reservationId, OperationType.CHECK_OUT, requestLogger, scheduler)
    }

    /**
     * The log tag includes the match type name, so last-name and selfie observations log
     * separately.
     */
    private fun observeMatchIdStatus(reservationId: String, matchType: MatchType, scheduler: Scheduler): Observable<TaskState> {
        if (isDestroyed) return Observable.error(sdkDestroyedException)

        val requestLogger = logger.withReservationId(reservationId).withTag("ObserveNorrilinTaskVerification: ${matchType.name}")

        return norrilinVerificationLogic.listenForVerificationState(reservationId, matchType, requestLogger, scheduler)
    }

    /**
     * Completable.merge runs every creator's destroy at once; if one fails, merge errors and
     * disposes the rest, and destroy() then logs and swallows that error.
     */
    private fun destroyKeyCreators(): Completable =
        Completable.merge(keyCreators.values.map { it.destroy() })

    /**
     * Marks the install absent locally before asking the server to delete it, so local state is
     * cleared even if the server call fails; any error, including a failed cast when the install
     * is already absent, is logged and treated as completion.
     */
    private fun deleteAppInstall(): Completable {
        val deleteAppInstallCompletable = Single.fromCallable {
            val allatroAppInstall = appInstallPersister.getAppInstall() as AllatroAppInstall
            appInstallPersister.setAppInstall(AbsentAppInstall)
            return@fromCallable allatroAppInstall
        }
            .flatMapCompletable { kcsBaseClient.deleteAppInstall(it) }
            .onErrorComplete { logger.error("Error during delete appInstall", it); return@onErrorComplete true }

        return deleteAppInstallCompletable
    }
}
