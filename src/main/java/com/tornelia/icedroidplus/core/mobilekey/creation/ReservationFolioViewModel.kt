/*
 * Loads a reservation's folio, emails it on request, and exposes both outcomes to the screen
 * through one LiveData. reloadFolio reads the stored reservation from the persister, fetches the
 * folio through the SDK that IceAllatroGlue provides, and groups the bill items into dated
 * sections using the hotel time zone. emailFolio sends the folio through the same SDK. Each
 * operation posts Event-wrapped results to its own MutableLiveData, and screenState merges the
 * latest value of both. Folio and email work are held in separate CompositeDisposables, so a
 * reload cancels only folio work, and both are disposed in onCleared.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.tornelia.icedroidplus.core.mobilekey.util.parseHotelTimeZone
import com.tornelia.icedroidplus.core.mobilekey.util.toJavaDate
import com.allatro.mobilesdk.digitalkey.api.BillItem
import com.allatro.mobilesdk.digitalkey.api.MoneyAmount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.TimeZone

class ReservationFolioViewModel(
    application: Application,
    private val persister: MobileKeyFlowStatePersister) : AndroidViewModel(application) {

    /**
     * Sections come from splitBillItemsByDate in ascending date order, and the folio's current
     * balance is carried along unchanged.
     */
    data class SectionedFolio(val sections: List<FolioSection>, val currentBalance: MoneyAmount)
    data class FolioSection(val billItems: List<BillItem>, val date: Date)

    data class FolioLoadResult(
        val reservation: Reservation? = null,
        val folio: SectionedFolio? = null,
        val isLoading: Boolean = false,
        val error: Throwable? = null
    )

    data class EmailFolioResult(
        val isLoading: Boolean = false,
        val error: Throwable? = null
    )

    data class ReservationFolioScreenState(
        val folioLoadResult: Event<FolioLoadResult>? = null,
        val emailFolioResult: Event<EmailFolioResult>? = null) {

        /**
         * True while either the folio load or the email request is loading; a missing result
         * counts as not loading.
         */
        val isLoading: Boolean get() =
            folioLoadResult?.peekContent()?.isLoading == true || emailFolioResult?.peekContent()?.isLoading == true
    }

    private val subscriptions = CompositeDisposable()
    private val folioSubscriptions = CompositeDisposable()
    private val reservationFolioState = MutableLiveData<Event<FolioLoadResult>>()
    private val emailFolioScreenState = MutableLiveData<Event<EmailFolioResult>>()
    val screenState = MediatorLiveData<ReservationFolioScreenState>()
    private val iceAllatroGlue: IceAllatroGlue = IceApp.get(getApplication()).iceAllatroGlue

    /**
     * Each source rebuilds the whole state from its new value plus the other half of the current
     * state, so an email result never wipes the folio result and the reverse.
     */
    init {
        screenState.addSource(reservationFolioState) {
            screenState.value = ReservationFolioScreenState(it, screenState.value?.emailFolioResult)
        }

        screenState.addSource(emailFolioScreenState) {
            screenState.value = ReservationFolioScreenState(screenState.value?.folioLoadResult, it)
        }
    }


    fun reloadFolio(reservationId: String) {
        // Dropping earlier folio subscriptions means a stale folio request cannot overwrite the state of
        // a newer reload; an email request still in flight is left running.
        folioSubscriptions.clear()

        // The SDK call is nested inside this flatMap because the folio mapping needs the
        // reservation for its hotel time zone.
        persister.getReservation(reservationId)
            .toSingle()
            .flatMap { reservation ->
                iceAllatroGlue.getSdk()
                    .flatMap {
                        it.getFolio(reservationId)
                            .toSingle()
                            .map { folio ->
                                val hotelTimeZone = parseHotelTimeZone(reservation)

                                val sections = splitBillItemsByDate(folio.billItems, hotelTimeZone)
                                Pair(reservation, SectionedFolio(sections, folio.currentBalance))
                            }
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Copies the previous result and only sets the loading flag, so the old
                // reservation, folio and any earlier error stay visible during a reload.
                reservationFolioState.value = Event((reservationFolioState.value?.peekContent() ?: FolioLoadResult())
                    .copy(isLoading = true))
            }
            .onTerminateDetach()
            .subscribe(
                { (reservation, folio) ->
                    reservationFolioState.value = Event(FolioLoadResult(reservation, folio))
                },
                {
                    // On failure the last loaded reservation and folio are kept; only the loading
                    // flag and the error change.
                    reservationFolioState.value = Event((reservationFolioState.value?.peekContent() ?: FolioLoadResult())
                        .copy(isLoading = false, error = it))
                })
            .addTo(folioSubscriptions)
    }

    fun emailFolio(reservationId: String, email: String) {
        iceAllatroGlue.getSdk()
            .flatMap {
                it.emailFolio(reservationId, email)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Every email request starts from a fresh loading state, which drops any error
                // from an earlier attempt.
                emailFolioScreenState.value = Event(EmailFolioResult(true))
            }
            .onTerminateDetach()
            .subscribe { _, throwable ->
                if (throwable != null) {
                    // The callback gets either a result or a throwable; the result value itself is
                    // ignored, and success is reported as not loading with no error.
                    emailFolioScreenState.value = Event(EmailFolioResult(false, throwable))
                } else {
                    emailFolioScreenState.value = Event(EmailFolioResult(false))
                }
            }.addTo(subscriptions)
    }

    /**
     * Disposing both composites stops pending callbacks from writing LiveData after the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        subscriptions.dispose()
        folioSubscriptions.dispose()
    }

    // Sorts the items by date and groups consecutive items of the same date into one section
    private fun splitBillItemsByDate(billItems: List<BillItem>, hotelTimeZone: TimeZone): List<FolioSection> {
        if (billItems.isEmpty()) return emptyList()

        val result = mutableListOf<FolioSection>()
        val sortedItems = billItems.sortedBy { it.date }
        var currentDate = sortedItems.first().date
        var sectionItems = mutableListOf<BillItem>()

        // The section is added before it is filled; it holds the same mutable list that later
        // items are appended to. For example, items dated D2, D1, D1 sort to D1, D1, D2, giving a
        // D1 section with two items and then a D2 section with one.
        result.add(FolioSection(sectionItems, currentDate.toJavaDate(hotelTimeZone)))

        for (item in sortedItems) {
            // The first sorted item always matches currentDate, so it lands in the first section.
            // Equal dates are adjacent only because the list was sorted.
            if (item.date == currentDate) {
                sectionItems.add(item)
            } else {
                currentDate = item.date
                sectionItems = mutableListOf(item)
                result.add(FolioSection(sectionItems, currentDate.toJavaDate(hotelTimeZone)))
            }
        }

        return result
    }
}
