/*
 * Keeps the details screen's state as a LiveData of one-time events, and mirrors each loaded
 * reservation into a second LiveData that the date helpers read. Work runs on the io scheduler and
 * reports on the main thread, in four disposable groups: loads and key creation, refreshes, the
 * guest's own check-in or check-out request, and tasks found already running. A request clears the
 * refresh and task groups and sets requestRunning, which keeps observeTasks idle until the request
 * reaches a final state. Each success then refreshes the reservation from the network. onCleared
 * disposes all four groups.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.mobilekey.util.parseHotelTimeZone
import com.allatro.android.logger.Logger
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.Seconds
import java.util.Date

/**
 * State of the reservation details screen: loads the reservation from the cache or the network,
 * runs mobile and expedited check-in, check-out and key creation through the SDK, and hands each
 * result to the screen as a one-time [Event] of [ReservationDetailsScreenState].
 */
class ReservationDetailsViewModel(
    application: Application,
    val reservationPersister: MobileKeyFlowStatePersister,
    val verificationStatePersister: IdVerificationFlowStatePersister,
    val logger: Logger
) : AndroidViewModel(application) {

    sealed class ReservationDetailsScreenState {
        /** A reservation to show, grouped by its state (see [ReservationLoadedMapper]). */
        sealed class ReservationLoaded(val reservation: Reservation) : ReservationDetailsScreenState()
        class ReservedReservationLoaded(reservation: Reservation) : ReservationLoaded(reservation)
        class CheckedInReservationLoaded(reservation: Reservation) : ReservationLoaded(reservation)
        class CheckedOutReservationLoaded(reservation: Reservation) : ReservationLoaded(reservation)

        /** A request runs: the screen shows its progress. */
        object ActionInProgress : ReservationDetailsScreenState()
        object ReservationUpdated : ReservationDetailsScreenState()

        object CreditCardIsNeeded : ReservationDetailsScreenState()
        object MobileCheckInNotStarted : ReservationDetailsScreenState()
        object MobileCheckInSuccess : ReservationDetailsScreenState()
        object MobileCheckInError : ReservationDetailsScreenState()
        object ExpeditedCheckInRequested : ReservationDetailsScreenState()
        object ExpeditedCheckInError : ReservationDetailsScreenState()

        object MobileCheckOutIsInitiated : ReservationDetailsScreenState()
        object MobileCheckOutNotStarted : ReservationDetailsScreenState()
        object MobileCheckOutSuccess : ReservationDetailsScreenState()
        object MobileCheckOutError : ReservationDetailsScreenState()

        data class KeyWasCreated(val reservationId: String, val isAssaAbloy: Boolean, val roomNumber: String) :
            ReservationDetailsScreenState()
        object KeyCreationError : ReservationDetailsScreenState()
        object KeyCreationErrorCheckedOut : ReservationDetailsScreenState()
    }

    /**
     * Tells requestMobileCheckIn whether to follow the started check-in or to ask for a card
     * first.
     */
    sealed class CheckinStartResult {
        object CheckinStarted : CheckinStartResult()
        object CreditCardTokenIsNeeded : CheckinStartResult()
    }

    /**
     * Read once at construction; its sdk stream starts every SDK call below.
     */
    val iceAllatroGlue: IceAllatroGlue = IceApp.get(getApplication()).iceAllatroGlue

    /**
     * Cache loads, expedited requests and key creation. Only onCleared disposes this group, so a
     * later request never cancels them.
     */
    private val subscriptions = CompositeDisposable()
    private val refreshSubscriptions = CompositeDisposable()
    // A check-in or check-out the guest asked for, followed until it ends.
    private val requestSubscriptions = CompositeDisposable()
    // Check-in and check-out tasks found running when the reservation is shown.
    private val taskSubscriptions = CompositeDisposable()
    /**
     * True from startRequest until a final state, an error or completion. While it is set,
     * observeTasks does nothing, so the screen's own request is not followed twice.
     */
    private var requestRunning = false

    private val mutableScreenState = MutableLiveData<Event<ReservationDetailsScreenState>>()
    val screenState: LiveData<Event<ReservationDetailsScreenState>>
        get() = mutableScreenState

    /**
     * Fed from the screen state through ReservationStateObserver. The arrival-day and window
     * properties read its value, so they give null or false until a reservation has loaded.
     */
    private val reservationState = MediatorLiveData<Reservation>()

    /** True while an expedited check-in request is with the front desk (for this screen's lifetime). */
    val expeditedCheckInIsInProgress = MutableLiveData(false)

    /** When the guest started the request being measured (check-in, check-out, key creation). */
    var startTime: DateTime? = null

    private var expeditedWindow: DateTime? = null

    init {
        reservationState.addSource(mutableScreenState, ReservationStateObserver(reservationState))
        // Keeps the mediator active so it follows the screen state without a screen observing it.
        reservationState.observeForever(ReservationNoOpObserver)
    }

    fun getReservationState(): LiveData<Reservation> = reservationState

    /**
     * The property's own setter already takes the JVM name setStartTime with the same erased
     * signature; Java callers use updateStartTime.
     */
    @JvmName("updateStartTime")
    fun setStartTime(time: DateTime) {
        startTime = time
    }

    /** The stored reservation with its live key, check-in and check-out status. */
    fun reservation(reservationId: String): Single<Reservation> = ReservationLookup(this).invoke(reservationId)

    /**
     * Errors are only logged, so a failed load leaves the screen as it was. It is also the
     * fallback for a failed refresh and runs after every expedited request.
     */
    fun getReservationFromCache(uniqueId: String) {
        reservation(uniqueId)
            .compose(ReservationLoadedTransformer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emit(it) }, { logger.error("Failed to load reservation $uniqueId", it) })
            .addTo(subscriptions)
    }

    /**
     * Refreshes the reservation from the backend, then follows its check-in and check-out tasks;
     * offline, the stored reservation is shown.
     */
    fun getReservationFromNetwork(uniqueId: String, showProgress: Boolean = false, notifyWhenUpdated: Boolean = false) {
        // doOnSubscribe runs on the thread that calls subscribe, and emit sets the LiveData value
        // directly. This method and the request methods must therefore be called from the main
        // thread. Tasks are followed only after a successful refresh.
        iceAllatroGlue.sdk
            .flatMap(ReservationRefresh(this, uniqueId))
            .compose(ReservationLoadedTransformer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (showProgress) emit(ReservationDetailsScreenState.ActionInProgress) }
            .subscribe({
                emit(it)
                if (notifyWhenUpdated) emit(ReservationDetailsScreenState.ReservationUpdated)
                observeTasks(uniqueId)
            }, {
                logger.error("Failed to refresh reservation $uniqueId", it)
                // A failed refresh, for example when offline, falls back to the stored
                // reservation, and running tasks are not followed then.
                getReservationFromCache(uniqueId)
            })
            .addTo(refreshSubscriptions)
    }

    /**
     * A refresh that shows progress and is confirmed with ReservationUpdated after the loaded
     * state.
     */
    fun updateReservation(reservationId: String) = getReservationFromNetwork(reservationId, true, true)

    /**
     * After the start, either CheckInStateObserver's states are followed or CreditCardIsNeeded is
     * emitted, which is final and ends the request. Every state passes through onRequestState;
     * doOnComplete only lowers requestRunning.
     */
    fun requestMobileCheckIn(reservationId: String) {
        MobileKeyEventHandler.getInstance().onRequestCheckIn()
        startRequest()
        iceAllatroGlue.sdk
            .flatMap(MobileCheckInFunction(this, reservationId))
            .flatMapObservable { result ->
                when (result) {
                    ReservationDetailsViewModel.CheckinStartResult.CheckinStarted ->
                        iceAllatroGlue.sdk.flatMapObservable(CheckInStateObserver(this, reservationId))
                    ReservationDetailsViewModel.CheckinStartResult.CreditCardTokenIsNeeded ->
                        Observable.just(ReservationDetailsScreenState.CreditCardIsNeeded)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { emit(ReservationDetailsScreenState.ActionInProgress) }
            .doOnComplete { requestRunning = false }
            .subscribe({ onRequestState(reservationId, it) }, {
                // Any error ends the request and replaces the progress with the check-in error.
                logger.error("Mobile check-in failed", it)
                endRequest()
                emit(ReservationDetailsScreenState.MobileCheckInError)
            })
            .addTo(requestSubscriptions)
    }

    /**
     * Not tracked through startRequest. The attempt is saved in the persister before success is
     * reported, so a failed save counts as a failed request. Either way the screen is redrawn from
     * the stored reservation.
     */
    fun requestExpeditedCheckIn(reservationId: String, checkInDateTime: Date, notes: String) {
        MobileKeyEventHandler.getInstance().onRequestCheckIn()
        iceAllatroGlue.sdk
            .flatMap(ExpeditedCheckInFunction(reservationId, notes, checkInDateTime))
            .flatMap { reservationPersister.saveExpeditedCheckInAttempt(reservationId).toSingleDefault(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { emit(ReservationDetailsScreenState.ActionInProgress) }
            .subscribe({
                // Set before the cache load is started, so the loaded state it produces already
                // shows the refresh button.
                expeditedCheckInIsInProgress.value = true
                emit(ReservationDetailsScreenState.ExpeditedCheckInRequested)
                getReservationFromCache(reservationId)
            }, {
                logger.error("Expedited check-in request failed", it)
                emit(ReservationDetailsScreenState.ExpeditedCheckInError)
                getReservationFromCache(reservationId)
            })
            .addTo(subscriptions)
    }

    /**
     * The state from MobileCheckOutFunction is emitted first through startWith.
     * CheckOutStateObserver's states follow it, each through onRequestState as with check-in.
     */
    fun requestMobileCheckOut(reservationId: String) {
        startRequest()
        iceAllatroGlue.sdk
            .flatMap(MobileCheckOutFunction(reservationId))
            .flatMapObservable<ReservationDetailsScreenState> { initiated ->
                iceAllatroGlue.sdk.flatMapObservable(CheckOutStateObserver(this, reservationId)).startWith(initiated)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { emit(ReservationDetailsScreenState.ActionInProgress) }
            .doOnComplete { requestRunning = false }
            .subscribe({ onRequestState(reservationId, it) }, {
                logger.error("Mobile check-out failed", it)
                endRequest()
                emit(ReservationDetailsScreenState.MobileCheckOutError)
            })
            .addTo(requestSubscriptions)
    }

    /**
     * On an SDK failure the reservation is refreshed, or the stored copy is used if the refresh
     * fails, and KeyCreationErrorMapper picks the error from it. Both mappers give ready Events,
     * which are set on the LiveData unchanged.
     */
    fun createKey(reservationId: String) {
        reservationPersister.getReservation(reservationId)
            .toSingle()
            .flatMap { current ->
                iceAllatroGlue.sdk
                    .flatMap(DigitalKeyFetcher(reservationId))
                    .map(KeyCreatedMapper(current))
                    .onErrorResumeNext { error: Throwable ->
                        logger.error("Key creation failed", error)
                        // The reservation may have been checked out meanwhile: its fresh state picks the error.
                        iceAllatroGlue.sdk.flatMap(ReservationRefresh(this, reservationId))
                            .onErrorReturnItem(current)
                            .map(KeyCreationErrorMapper)
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { emit(ReservationDetailsScreenState.ActionInProgress) }
            .subscribe({ event ->
                if (event.peekContent() is ReservationDetailsScreenState.KeyWasCreated) {
                    // Only a created key is counted and timed from startTime; error events are set
                    // without analytics.
                    MobileKeyEventHandler.getInstance().onKeyCreated()
                    MobileKeyEventHandler.getInstance().onKeyCreationTime(secondsSinceStart())
                }
                mutableScreenState.value = event
            }, {
                logger.error("Key creation failed", it)
                emit(ReservationDetailsScreenState.KeyCreationError)
            })
            .addTo(subscriptions)
    }

    /** Marks the current event handled, so a recreated view does not act on it again. */
    fun resetScreenState() {
        mutableScreenState.value?.contentIfNotHandled
    }

    // Expedited check-in window

    /** The hotel's check-in time on the reservation's arrival day, when the hotel gives one. */
    val hotelCheckInDateTime: DateTime?
        get() {
            // For example, arrival on day D with a hotel time of 15:00 gives D at 15:00 in the
            // hotel's zone.
            val reservation = reservationState.value ?: return null
            val checkInTime = reservation.hotelCheckInTime ?: return null
            return arrivalDay(reservation).toDateTime(
                org.joda.time.LocalTime(checkInTime.hour, checkInTime.minute), hotelZone(reservation)
            )
        }

    /** The arrival day has come (in the hotel's time zone). */
    val isDueIn: Boolean
        get() {
            val reservation = reservationState.value ?: return false
            // A not-before test, so it is true from midnight of the arrival day in the hotel's
            // zone, and on every later day.
            return !LocalDate.now(hotelZone(reservation)).isBefore(arrivalDay(reservation))
        }

    /** The hotel takes expedited requests and the arrival day has not passed yet. */
    val isExpeditedCheckInAllowedNow: Boolean
        get() {
            val reservation = reservationState.value ?: return false
            // A not-after test: true until the arrival day ends in the hotel's zone. It is always
            // false when the hotel disallows expedited check-in.
            return reservation.hotelExpeditedCheckInAllowed &&
                    !LocalDate.now(hotelZone(reservation)).isAfter(arrivalDay(reservation))
        }

    /**
     * Falls back in order: a window the screen has set, then the hotel's check-in time, then
     * IceCalendarManager.getTrimmedInstance(). The setter changes only the first.
     */
    var expeditedCheckInWindow: DateTime
        get() = expeditedWindow ?: hotelCheckInDateTime ?: IceCalendarManager.getTrimmedInstance()
        set(value) {
            expeditedWindow = value
        }

    override fun onCleared() {
        subscriptions.dispose()
        refreshSubscriptions.dispose()
        requestSubscriptions.dispose()
        taskSubscriptions.dispose()
        reservationState.removeObserver(ReservationNoOpObserver)
    }

    // A request replaces whatever was following the reservation: a refresh still on its way would
    // store the state from before the request.
    private fun startRequest() {
        refreshSubscriptions.clear()
        taskSubscriptions.clear()
        // The previous request is dropped as well, so only the latest check-in or check-out is
        // followed.
        requestSubscriptions.clear()
        requestRunning = true
    }

    /**
     * Used on errors and final states. Task following is not restarted here, only after the next
     * successful refresh.
     */
    private fun endRequest() {
        requestSubscriptions.clear()
        requestRunning = false
    }

    // Follows a check-in or check-out that runs without a request from this screen (started before
    // it opened): its end is passed on only when it was seen running.
    private fun observeTasks(reservationId: String) {
        if (requestRunning) return
        taskSubscriptions.clear()
        // running turns true at the first loaded-reservation state and stays true, so only states
        // from then on reach the screen. For example, a lone MobileCheckInSuccess with no loaded
        // state before it is dropped.
        var running = false
        iceAllatroGlue.sdk
            .flatMapObservable { sdk ->
                Observable.merge(CheckInStateObserver(this, reservationId).apply(sdk),
                    CheckOutStateObserver(this, reservationId).apply(sdk))
            }
            .filter { state ->
                if (state is ReservationDetailsScreenState.ReservationLoaded) running = true
                running
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                if (isFinal(state)) taskSubscriptions.clear()
                // A final state has already stopped the following by this point, so its success
                // refresh can start observeTasks afresh.
                onTaskState(reservationId, state)
            }, { logger.error("Failed to observe check-in/out", it) })
            .addTo(taskSubscriptions)
    }

    private fun onRequestState(reservationId: String, state: ReservationDetailsScreenState) {
        // The request group is cleared before the state is emitted. The success refresh then runs
        // with requestRunning false, so it can start observeTasks.
        if (isFinal(state)) endRequest()
        onTaskState(reservationId, state)
    }

    /**
     * CreditCardIsNeeded counts as final, because the check-in cannot continue until a card is
     * given.
     */
    private fun isFinal(state: ReservationDetailsScreenState) =
        state == ReservationDetailsScreenState.MobileCheckInSuccess || state == ReservationDetailsScreenState.MobileCheckInError ||
                state == ReservationDetailsScreenState.MobileCheckOutSuccess || state == ReservationDetailsScreenState.MobileCheckOutError ||
                state == ReservationDetailsScreenState.CreditCardIsNeeded

    private fun onTaskState(reservationId: String, state: ReservationDetailsScreenState) {
        // Every state is emitted first. Only the two successes also record analytics with their
        // duration and fetch the updated reservation.
        emit(state)
        when (state) {
            ReservationDetailsScreenState.MobileCheckInSuccess -> {
                MobileKeyEventHandler.getInstance().onSuccessfulCheckIn()
                MobileKeyEventHandler.getInstance().onCheckInTime(secondsSinceStart())
                getReservationFromNetwork(reservationId)
            }
            ReservationDetailsScreenState.MobileCheckOutSuccess -> {
                MobileKeyEventHandler.getInstance().onSuccessfulCheckOut()
                MobileKeyEventHandler.getInstance().onCheckOutTime(secondsSinceStart())
                getReservationFromNetwork(reservationId)
            }
            else -> Unit
        }
    }

    private fun emit(state: ReservationDetailsScreenState) {
        // Each state gets a fresh Event, so the screen handles it only once.
        mutableScreenState.value = Event(state)
    }

    /**
     * Whole seconds since startTime, or 0 if it was never set: a start at 10:00:00 and a success
     * at 10:01:30 give 90.
     */
    private fun secondsSinceStart(): Int =
        startTime?.let { Seconds.secondsBetween(it, DateTime.now()).seconds } ?: 0

    private fun hotelZone(reservation: Reservation): DateTimeZone =
        DateTimeZone.forTimeZone(parseHotelTimeZone(reservation))

    /**
     * The arrival day is the checkInTime instant read as a date in the hotel's zone: 23:30 UTC is
     * 01:30 the next day for a hotel at UTC+2.
     */
    private fun arrivalDay(reservation: Reservation): LocalDate =
        LocalDate(reservation.checkInTime.toEpochMilli(), hotelZone(reservation))
}
