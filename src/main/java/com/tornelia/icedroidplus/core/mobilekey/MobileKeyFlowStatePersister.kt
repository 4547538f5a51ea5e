/*
 * Declares the storage contract behind the mobile key flow: the saved flow step, locally stored
 * reservations and their attachments, onboarding and breadcrumb flags, and card tokens. Reactive
 * return types mark asynchronous operations. The Boolean getters and savers are plain synchronous
 * calls, which is how MobileKeyFlowActivityViewModel uses getShouldHideBreadcrumbs.
 */
package com.tornelia.icedroidplus.core.mobilekey

import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationCapturedIdAttachment
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

interface MobileKeyFlowStatePersister {

    /**
     * Persisted step of the flow. MobileKeyFlowActivityViewModel maps each value to one screen
     * when the flow starts, and saves ACCOUNT_CREATION, RESERVATION_SELECT and LOGIN as the user
     * progresses.
     */
    enum class MobileKeyFlowState {
        LANDING,
        ACCOUNT_CREATION,
        LOGIN,
        RESERVATION_SELECT
    }

    fun getState(): Single<MobileKeyFlowState>
    fun saveState(state: MobileKeyFlowState)

    fun getAllReservations(): Single<List<Reservation>>
    fun observeAllReservations(): Flowable<List<Reservation>>
    /**
     * Maybe lets a missing reservation complete empty instead of failing;
     * MobileKeyFlowActivityViewModel treats that completion as not found.
     */
    fun getReservation(reservationId: String): Maybe<Reservation>

    fun persistReservation(allatroReservation: AllatroReservationWithDetails): Completable
    fun updateReservation(reservation: AllatroReservationWithDetails): Completable
    /**
     * Overload taking the local Reservation model, alongside the one taking the SDK's reservation
     * type.
     */
    fun updateReservation(reservation: Reservation): Completable
    fun removeReservation(reservationId: String): Completable

    /**
     * Replaces the entire reservations list with the provided one
     */
    fun replaceReservations(allatroReservations: List<AllatroReservationWithDetails>): Completable
    fun persistReservations(allatroReservations: List<AllatroReservationWithDetails>): Completable

    fun getOnboardingIsShownForMainScreen(): Boolean
    fun saveOnboardingIsShownForMainScreen(isShown: Boolean)

    fun getOnboardingIsShownForOfflineMode(): Boolean
    fun saveOnboardingIsShownForOfflineMode(isShown: Boolean)

    @Suppress("PropertyName")
    fun getShouldHideBreadcrumbs(): Boolean

    @Suppress("PropertyName")
    fun saveShouldHideBreadcrumbs(shouldHideBreadcrumbs: Boolean)

    fun saveSelfieFileAttachment(reservationId: String, attachment: ReservationCapturedIdAttachment): Completable
    fun saveIdDocumentAttachment(reservationId: String, attachment: ReservationCapturedIdAttachment): Completable
    fun getReservationAttachments(reservationId: String): Single<AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap>
    fun wipe(): Completable

    /**
     * Expedited check-in attempts are tracked per reservation id; saving takes only the id, with
     * no flag value.
     */
    fun getExpeditedCheckInAttempt(reservationId: String): Single<Boolean>
    fun saveExpeditedCheckInAttempt(reservationId: String): Completable
    fun saveCreditCardToken(reservationId: String, cardToken: String, cardType: String, first6Digits: String, last4Digits: String, expirationMonth: Int, expirationYear: Int): Completable
    fun deleteCreditCardToken(reservationId: String): Completable
}
