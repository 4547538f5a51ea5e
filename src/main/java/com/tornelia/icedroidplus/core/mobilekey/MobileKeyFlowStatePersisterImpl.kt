/*
 * Stores the mobile-key flow in two places: the current flow step and a few boolean flags go into
 * a key-value store under fixed keys, while reservations, their per-reservation meta info and
 * notifications live in DAO-backed tables. Reads join each reservation row with its meta row in
 * buildReservation, deriving the credit-card and ID-verification states that the row alone does
 * not hold. Writes go the other way, folding those states back into the row's stored requirement
 * fields. Every meta update reads the existing meta row, copies it with one field changed or
 * creates a fresh one, then inserts it. wipe clears all three tables before removing the
 * preference keys.
 */
package com.tornelia.icedroidplus.core.mobilekey

import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister.MobileKeyFlowState
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState
import com.tornelia.icedroidplus.core.mobilekey.persistence.IdVerificationState
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationCapturedIdAttachment
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationCcInfo
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationDao
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationEntity
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationMetaDao
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationMetaEntity
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationDao
import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.CheckInRequestAttachment
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import org.reactivestreams.Publisher
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Wraps one key-value store and three DAOs; every reservation read goes through buildReservation
 * so callers never see a bare row.
 */
class MobileKeyFlowStatePersisterImpl(
    private val keyValuePersister: KeyValuePersister,
    private val reservationDao: ReservationDao,
    private val reservationMetaDao: ReservationMetaDao,
    private val reservationNotificationsDao: ReservationNotificationDao
) : MobileKeyFlowStatePersister {

    override fun saveState(state: MobileKeyFlowState) {
        // Only the enum ordinal is kept, so reordering or inserting MobileKeyFlowState constants
        // changes what already-saved values mean.
        keyValuePersister.putInt(PREF_KEY_FLOW_STATE, state.ordinal)
    }

    override fun getState(): Single<MobileKeyFlowState> =
        Single.fromCallable {
            // With nothing saved this yields LANDING's ordinal; a stored number outside the enum's
            // range makes the values() lookup throw, which the Single reports as an error.
            keyValuePersister.getInt(PREF_KEY_FLOW_STATE, MobileKeyFlowState.LANDING.ordinal)
        }.map { MobileKeyFlowState.values()[it] }

    override fun persistReservation(allatroReservation: AllatroReservationWithDetails): Completable =
        reservationDao.insert(reservation = allatroReservation.asReservationEntity())

    override fun persistReservations(allatroReservations: List<AllatroReservationWithDetails>): Completable =
        reservationDao.insertAll(reservations = allatroReservations.map { it.asReservationEntity() })

    /**
     * Reservations that disappear from the incoming list also lose their notifications and meta
     * rows. For example, existing ids {A, B, C} and incoming {B, D} delete notifications and meta
     * for A and C, then replace the table with B and D. The inner completables are merged rather
     * than chained, and an error from one is held back until the rest have finished.
     */
    override fun replaceReservations(allatroReservations: List<AllatroReservationWithDetails>): Completable {
        return reservationDao.getAll().flatMapCompletable { existingReservations ->
            Completable.mergeDelayError(Publisher {
                // Starts from every stored id and strips those still present in the incoming list,
                // leaving only ids that are going away.
                val reservationIdsToBeDeleted = (existingReservations.map { it.id }.toMutableSet()).apply {
                    allatroReservations.forEach {
                        remove(it.id)
                    }
                }
                // Only dependent rows are deleted per id here; the reservation rows themselves are
                // dropped by the replaceAll call below.
                reservationIdsToBeDeleted.forEach { reservationId ->
                    it.onNext(reservationNotificationsDao.delete(reservationId = reservationId))
                    it.onNext(reservationMetaDao.delete(reservationId = reservationId))
                }
                // The replaceAll call is wrapped so that it runs only when the merge subscribes to
                // this inner completable.
                it.onNext(Completable.fromAction {
                    reservationDao.replaceAll(allatroReservations.map { newReservation ->
                        newReservation.asReservationEntity()
                    })
                })
                // Without this, the merged Publisher never signals completion, so the returned
                // Completable would never complete.
                it.onComplete()
            })
        }
    }

    override fun getReservation(reservationId: String): Maybe<Reservation> =
        reservationDao.getById(reservationId = reservationId)
            .concatMap {
                // An empty Maybe from getById stays empty; a found row is enriched with its meta
                // info.
                buildReservation(reservation = it).toMaybe()
            }

    /**
     * An empty table gives an empty list. concatMapSingle builds reservations one at a time, so
     * the result keeps the DAO's row order.
     */
    override fun getAllReservations(): Single<List<Reservation>> =
        reservationDao.getAll()
            .toObservable()
            .concatMapIterable { it }
            .concatMapSingle { buildReservation(it) }
            .toList()

    /**
     * Each table emission is rebuilt into a full list. concatMapSingle finishes one rebuild before
     * starting the next, so lists come out in emission order. An empty emission gives an empty
     * list, because concat over no sources completes at once.
     */
    override fun observeAllReservations(): Flowable<List<Reservation>> =
        reservationDao.observeAll().concatMapSingle {
            Single.concat(it.map { reservation ->
                buildReservation(reservation)
            }).toList()
        }

    /**
     * A reservation without a meta row is treated as having a meta entity holding only its id.
     * With no card info and no attachments, the derived states fall back to their plain defaults.
     */
    private fun buildReservation(reservation: ReservationEntity): Single<Reservation> =
        reservationMetaDao.getReservationMetaInfo(reservationId = reservation.id)
            .toSingle(ReservationMetaEntity(reservation.id))
            .map {
                // The two denied variants and NOT_REQUIRED map straight across and ignore any
                // saved card info. Only the two "manual entry allowed" requirements look at
                // ccInfo.
                val creditCardState = when (reservation.creditCardRequirement) {
                    AllatroCreditCardRequirement.NOT_REQUIRED -> CreditCardState.NotRequired
                    AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED -> CreditCardState.CcIsOnFileAndManualEntryDenied
                    AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED -> CreditCardState.CcIsNotOnFileAndManualEntryDenied
                    // For example, CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED with saved ccInfo gives
                    // ManualCcEntryIsSet with replacedCcOnFile = true. Without ccInfo it gives
                    // CcIsOnFileAndManualEntryAllowed.
                    AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED, AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED -> {
                        val hasCcOnFile =
                            reservation.creditCardRequirement == AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
                        it.ccInfo?.let { ccInfo ->
                            CreditCardState.ManualCcEntryIsSet(
                                cardToken = ccInfo.cardToken,
                                cardType = ccInfo.cardType,
                                first6Digits = ccInfo.first6Digits,
                                last4Digits = ccInfo.last4Digits,
                                expirationMonth = ccInfo.expirationMonth,
                                expirationYear = ccInfo.expirationYear,
                                replacedCcOnFile = hasCcOnFile
                            )
                        } ?: if (hasCcOnFile) {
                            CreditCardState.CcIsOnFileAndManualEntryAllowed
                        } else {
                            CreditCardState.CcIsNotOnFileAndManualEntryAllowed
                        }
                    }
                }

                // CAPTURE counts as DOCUMENTS_CAPTURED only once both the ID document and the
                // selfie are saved in meta. VALIDATE relies on the row's idVerified flag. Any
                // other requirement is always NOT_VERIFIED.
                val idVerificationState = if (
                    reservation.idVerificationRequirement == IdVerificationRequirement.CAPTURE
                ) {
                    if (it.idDocumentAttachment == null || it.selfieFileAttachment == null) {
                        IdVerificationState.NOT_VERIFIED
                    } else {
                        IdVerificationState.DOCUMENTS_CAPTURED
                    }
                } else if (
                    reservation.idVerificationRequirement == IdVerificationRequirement.VALIDATE
                ) {
                    if (reservation.idVerified) {
                        IdVerificationState.VERIFIED
                    } else {
                        IdVerificationState.NOT_VERIFIED
                    }
                } else {
                    IdVerificationState.NOT_VERIFIED
                }
                reservation.asReservation(creditCardState, idVerificationState)
            }

    /**
     * Goes through Reservation.asReservationEntity, so the derived states are folded back into
     * requirement fields, while meta-held data such as card details is left untouched.
     */
    override fun updateReservation(reservation: Reservation): Completable =
        reservationDao.update(reservation.asReservationEntity())

    override fun updateReservation(reservation: AllatroReservationWithDetails): Completable =
        reservationDao.update(reservation.asReservationEntity())

    /**
     * Only the reservation row is deleted here; its meta and notification rows stay.
     */
    override fun removeReservation(reservationId: String): Completable =
        reservationDao.delete(reservationId)

    override fun saveShouldHideBreadcrumbs(shouldHideBreadcrumbs: Boolean) {
        keyValuePersister.putBoolean(PREF_SHOULD_HIDE_BREADCRUMBS, shouldHideBreadcrumbs)
    }

    override fun getShouldHideBreadcrumbs(): Boolean =
        keyValuePersister.getBoolean(PREF_SHOULD_HIDE_BREADCRUMBS, false)

    override fun saveOnboardingIsShownForMainScreen(isShown: Boolean) =
        keyValuePersister.putBoolean(PREF_ONBOARDING_IS_SHOWN_MAIN, isShown)

    /**
     * Defaults to false when never saved.
     */
    override fun getOnboardingIsShownForMainScreen(): Boolean =
        keyValuePersister.getBoolean(PREF_ONBOARDING_IS_SHOWN_MAIN, false)

    override fun saveOnboardingIsShownForOfflineMode(isShown: Boolean) =
        keyValuePersister.putBoolean(PREF_ONBOARDING_IS_SHOWN_OFFLINE, isShown)

    /**
     * Defaults to false when never saved.
     */
    override fun getOnboardingIsShownForOfflineMode(): Boolean =
        keyValuePersister.getBoolean(PREF_ONBOARDING_IS_SHOWN_OFFLINE, false)

    override fun saveCreditCardToken(
        reservationId: String,
        cardToken: String,
        cardType: String,
        first6Digits: String,
        last4Digits: String,
        expirationMonth: Int,
        expirationYear: Int
    ): Completable {
        // Extract relevant data from the reservation.
        return reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            // If there's an existing reservation cc info, replace it with the new.
            .map {
                // copy keeps the other meta fields, such as attachments and the expedited check-in
                // flag, while overwriting only the card details.
                it.copy(
                    ccInfo = ReservationCcInfo(
                        cardToken,
                        cardType,
                        first6Digits,
                        last4Digits,
                        expirationMonth,
                        expirationYear
                    )
                )
            }
            // If there's no previous meta info available, create a new one.
            .toSingle(
                ReservationMetaEntity(
                    reservationId = reservationId,
                    cardToken = cardToken,
                    cardType = cardType,
                    first6Digits = first6Digits,
                    last4Digits = last4Digits,
                    expirationMonth = expirationMonth,
                    expirationYear = expirationYear
                )
            )
            // Save locally.
            .flatMapCompletable { reservationMetaDao.insert(reservationMeta = it) }
    }

    /**
     * When no meta row exists, this still inserts an empty one for the id. Afterwards
     * buildReservation falls back to the non-manual credit-card state.
     */
    override fun deleteCreditCardToken(reservationId: String): Completable {
        // Extract relevant data from the reservation.
        return reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            // If there's an existing reservation meta info, clear its cc info.
            .map {
                it.copy(
                    ccInfo = null
                )
            }
            // If there's no previous meta info available, create a new one.
            .toSingle(
                ReservationMetaEntity(
                    reservationId = reservationId
                )
            )
            // Save locally.
            .flatMapCompletable { reservationMetaDao.insert(reservationMeta = it) }
    }

    /**
     * The flag is only ever set to true here. It goes away only when the meta row is deleted by
     * replaceReservations or wipe.
     */
    override fun saveExpeditedCheckInAttempt(reservationId: String): Completable {
        // Extract relevant data from the reservation.
        return reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            // If there's an existing reservation meta info, replace it with the new state.
            .map { it.copy(expeditedCheckInAttempted = true) }
            // If there's no previous meta info available, create a new one.
            .toSingle(
                ReservationMetaEntity(
                    reservationId = reservationId,
                    expeditedCheckInAttempted = true
                )
            )
            // Save locally.
            .flatMapCompletable { reservationMetaDao.insert(reservationMeta = it) }
    }

    /**
     * Missing meta counts as not attempted.
     */
    override fun getExpeditedCheckInAttempt(reservationId: String): Single<Boolean> =
        reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            .map { it.expeditedCheckInAttempted }
            .toSingle(false)

    /**
     * copy keeps any saved selfie. A fresh meta row starts without one, so DOCUMENTS_CAPTURED
     * still needs saveSelfieFileAttachment as well.
     */
    override fun saveIdDocumentAttachment(
        reservationId: String,
        attachment: ReservationCapturedIdAttachment
    ): Completable =
        reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            .map {
                it.copy(idDocumentAttachment = attachment)
            }
            .toSingle(
                ReservationMetaEntity(
                    reservationId = reservationId,
                    idDocumentAttachment = attachment,
                    selfieFileAttachment = null
                )
            )
            .flatMapCompletable { reservationMetaDao.insert(reservationMeta = it) }

    /**
     * Mirrors saveIdDocumentAttachment: an existing ID document is kept, and a fresh row starts
     * without one.
     */
    override fun saveSelfieFileAttachment(
        reservationId: String,
        attachment: ReservationCapturedIdAttachment
    ): Completable =
        reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            .map {
                it.copy(selfieFileAttachment = attachment)
            }
            .toSingle(
                ReservationMetaEntity(
                    reservationId = reservationId,
                    idDocumentAttachment = null,
                    selfieFileAttachment = attachment
                )
            )
            .flatMapCompletable { reservationMetaDao.insert(reservationMeta = it) }

    /**
     * Each attachment is named after the last path segment of its location, falling back to
     * "selfie_<id>.jpg" or "id_<id>.jpg" when the location has none. An attachment missing from
     * meta leaves its entry null, and missing meta gives EMPTY.
     */
    override fun getReservationAttachments(reservationId: String): Single<CheckInRequestAttachmentsMap> =
        reservationMetaDao.getReservationMetaInfo(reservationId = reservationId)
            .map {
                CheckInRequestAttachmentsMap(
                    selfie = it.selfieFileAttachment?.let { selfie ->
                        CheckInRequestAttachment(
                            name = selfie.location.lastPathSegment ?: "selfie_$reservationId.jpg",
                            content = selfie.location,
                            type = selfie.mediaType
                        )
                    },
                    idDocument = it.idDocumentAttachment?.let { id ->
                        CheckInRequestAttachment(
                            name = id.location.lastPathSegment ?: "id_$reservationId.jpg",
                            content = id.location,
                            type = id.mediaType
                        )
                    }
                )
            }
            .toSingle(CheckInRequestAttachmentsMap.EMPTY)

    /**
     * All three table deletes run even if one fails. The preference keys are removed only when
     * every delete completes, so a failed wipe leaves the stored flags in place.
     */
    override fun wipe(): Completable =
        Completable.mergeArrayDelayError(
            reservationDao.deleteAll(),
            reservationMetaDao.deleteAll(),
            reservationNotificationsDao.deleteAll()
        ).doOnComplete {
            // These are the four companion keys, so after wipe every getter here returns its
            // default again.
            with(keyValuePersister) {
                remove(PREF_KEY_FLOW_STATE)
                remove(PREF_SHOULD_HIDE_BREADCRUMBS)
                remove(PREF_ONBOARDING_IS_SHOWN_MAIN)
                remove(PREF_ONBOARDING_IS_SHOWN_OFFLINE)
            }
        }

    /**
     * The ASSA_ABLOY key type is stored as a boolean, null guest names become empty strings, and
     * the hotel check-in time is stored as text. For example, 15:00 becomes "15:00".
     */
    private fun AllatroReservationWithDetails.asReservationEntity() =
        ReservationEntity(
            id = id,
            externalId = externalId,
            isAssaAbloyLock = lockType == AllatroReservationKeyType.ASSA_ABLOY,
            checkInTime = checkInTime,
            canCheckIn = canCheckIn,
            checkOutTime = checkOutTime,
            canCheckOut = canCheckOut,
            roomNumber = room,
            roomDescription = roomDescription,
            isLockPresent = isLockPresent,
            state = state,
            guestFirstName = guest.firstName ?: "",
            guestLastName = guest.lastName ?: "",
            guestEmail = guest.email,
            hotelId = hotel.id,
            hotelName = hotel.hotelName,
            hotelCity = hotel.city,
            hotelTosUrl = hotel.tosUrl,
            hotelPhone = hotel.phone,
            hotelPostalCode = hotel.postalCode,
            hotelProvince = hotel.province,
            hotelAddress1 = hotel.address1,
            hotelAddress2 = hotel.address2,
            hotelCountry = hotel.country,
            hotelTimeZone = hotel.timezone,
            hotelCheckInTime = hotel.checkInTime?.format(DateTimeFormatter.ISO_LOCAL_TIME),
            hotelExpeditedCheckInAllowed = hotel.expeditedCheckInRequestEnabled,
            creditCardRequirement = creditCardRequirement,
            idVerificationRequirement = idVerificationRequirement,
            idVerified = idIsVerified
        )

    /**
     * Card details of ManualCcEntryIsSet are not kept in the row; they stay in the meta row
     * written by saveCreditCardToken.
     */
    private fun Reservation.asReservationEntity() =
        ReservationEntity(
            id = id,
            externalId = externalId,
            isAssaAbloyLock = isAssaAbloyLock,
            checkInTime = checkInTime,
            canCheckIn = canCheckIn,
            checkOutTime = checkOutTime,
            canCheckOut = canCheckOut,
            roomNumber = roomNumber,
            roomDescription = roomDescription,
            isLockPresent = isLockPresent,
            state = state,
            guestFirstName = guestFirstName,
            guestLastName = guestLastName,
            guestEmail = guestEmail,
            hotelId = hotelId,
            hotelName = hotelName,
            hotelCity = hotelCity,
            hotelTosUrl = hotelTosUrl,
            hotelPhone = hotelPhone,
            hotelPostalCode = hotelPostalCode,
            hotelProvince = hotelProvince,
            hotelAddress1 = hotelAddress1,
            hotelAddress2 = hotelAddress2,
            hotelCountry = hotelCountry,
            hotelTimeZone = hotelTimeZone,
            hotelCheckInTime = hotelCheckInTime?.format(DateTimeFormatter.ISO_LOCAL_TIME),
            hotelExpeditedCheckInAllowed = hotelExpeditedCheckInAllowed,
            creditCardRequirement = when (creditCardState) {
                is CreditCardState.NotRequired -> AllatroCreditCardRequirement.NOT_REQUIRED
                is CreditCardState.CcIsNotOnFileAndManualEntryDenied -> AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED
                is CreditCardState.CcIsOnFileAndManualEntryDenied -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
                is CreditCardState.CcIsNotOnFileAndManualEntryAllowed -> AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
                is CreditCardState.CcIsOnFileAndManualEntryAllowed -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
                is CreditCardState.ManualCcEntryIsSet -> if (creditCardState.replacedCcOnFile) {
                    // This keeps the round trip intact: buildReservation reads the on-file allowed
                    // requirement plus saved ccInfo back as ManualCcEntryIsSet with
                    // replacedCcOnFile = true.
                    AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
                } else {
                    AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
                }
            },
            idVerificationRequirement = idVerificationRequirement,
            idVerified = idVerificationState == IdVerificationState.VERIFIED
        )

    /**
     * Rebuilds the domain model from a row, using states already derived by buildReservation
     * rather than recomputing them.
     */
    private fun ReservationEntity.asReservation(
        creditCardState: CreditCardState,
        idVerificationState: IdVerificationState
    ) =
        Reservation(
            id = id,
            externalId = externalId,
            isAssaAbloyLock = isAssaAbloyLock,
            checkInTime = checkInTime,
            canCheckIn = canCheckIn,
            checkOutTime = checkOutTime,
            canCheckOut = canCheckOut,
            roomNumber = roomNumber,
            roomDescription = roomDescription,
            isLockPresent = isLockPresent,
            state = state,
            guestFirstName = guestFirstName,
            guestLastName = guestLastName,
            guestEmail = guestEmail,
            hotelId = hotelId,
            hotelName = hotelName,
            hotelCity = hotelCity,
            hotelTosUrl = hotelTosUrl,
            hotelPhone = hotelPhone,
            hotelPostalCode = hotelPostalCode,
            hotelProvince = hotelProvince,
            hotelAddress1 = hotelAddress1,
            hotelAddress2 = hotelAddress2,
            hotelCountry = hotelCountry,
            hotelTimeZone = hotelTimeZone,
            hotelCheckInTime = hotelCheckInTime?.let {
                // Parses text written by the ISO_LOCAL_TIME format in either asReservationEntity.
                // Text in any other format makes parse throw, which fails the surrounding Single.
                LocalTime.parse(it, DateTimeFormatter.ISO_LOCAL_TIME)
            },
            hotelExpeditedCheckInAllowed = hotelExpeditedCheckInAllowed,
            creditCardState = creditCardState,
            idVerificationRequirement = idVerificationRequirement,
            idVerificationState = idVerificationState
        )

    /**
     * These are the exact keys wipe removes, so any new key must also be added there to be
     * cleared.
     */
    companion object {
        private const val PREF_KEY_FLOW_STATE = "key_flow_state"
        private const val PREF_SHOULD_HIDE_BREADCRUMBS = "should_hide_breadcrumbs"
        private const val PREF_ONBOARDING_IS_SHOWN_MAIN = "onboarding_is_shown_main"
        private const val PREF_ONBOARDING_IS_SHOWN_OFFLINE = "onboarding_is_shown_offline"
    }
}
