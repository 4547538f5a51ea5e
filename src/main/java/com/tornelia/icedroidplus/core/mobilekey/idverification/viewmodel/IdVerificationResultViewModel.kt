/*
 * Holds the ID-verification result screen's state and runs backend checks for it. inProgress,
 * success and fail set the displayed state directly. The two check methods call the backend on the
 * io scheduler and deliver on the main thread. A finished check stores its pass or fail in result
 * and then posts a one-shot VerificationResult event, so observers read result when that event
 * arrives. A failed call posts VerificationError instead.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.response.Status
import com.allatro.android.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class IdVerificationResultViewModel(application: Application, private val logger: Logger) :
    AndroidViewModel(application) {

    private val idVerificationBackend: IdVerificationBackend

    private val subscriptions = CompositeDisposable()
    private val mutableState = MutableLiveData<IdVerificationResultState>()
    val state: LiveData<IdVerificationResultState>
        get() = mutableState

    private val mutableEvent = MutableLiveData<Event<IdVerificationBackendResult>>()
    val event: LiveData<Event<IdVerificationBackendResult>>
        get() = mutableEvent

    /**
     * Stays false until a check succeeds, and each later successful check overwrites it.
     */
    var result: Boolean = false
        private set

    init {
        // The backend comes from the application-wide IceApp glue when the view model is built.
        idVerificationBackend = IceApp.get(application).iceAllatroGlue.idVerificationBackend
    }

    fun inProgress() {
        mutableState.value = IdVerificationResultState.RESULT_IN_PROGRESS
    }

    fun success() {
        mutableState.value = IdVerificationResultState.RESULT_SUCCESS
    }

    fun fail() {
        mutableState.value = IdVerificationResultState.RESULT_FAIL
    }

    override fun onCleared() {
        // Clearing cancels pending backend calls so their callbacks can't touch LiveData after the
        // view model is gone.
        subscriptions.clear()
    }

    fun checkLastNameNorrilin(reservationId: String, documentInstanceId: String) {
        val subscription = idVerificationBackend
            .checkLastNameNorrilin(reservationId, documentInstanceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // doOnError runs before the error consumer below, so observers get
                // VerificationError and then the failure is logged.
                mutableEvent.value = Event(IdVerificationBackendResult.VerificationError)
            }
            .subscribe({ result ->
                logger.info("ID Verification - Backend Validation - $result")
                // Only Status.EVERYTHING_OK counts as a pass, and any other status sets result to
                // false.
                this.result = result.result == Status.EVERYTHING_OK
                // The event is posted after result is set, so an observer that reads result on
                // this event sees the new value.
                mutableEvent.value = Event(IdVerificationBackendResult.VerificationResult)
            }, {
                logger.error("ID Verification failure", it)
            })

        subscriptions.add(subscription)
    }

    fun matchSelfieWithDocument(reservationId: String, capturedSelfieImagePath: String) {
        val subscription = idVerificationBackend
            .matchSelfieWithDocument(reservationId, capturedSelfieImagePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                mutableEvent.value = Event(IdVerificationBackendResult.VerificationError)
            }
            .subscribe({ result ->
                logger.info("ID Verification - Backend Validation - $result")
                // The selfie match uses the backend's valid flag directly as the outcome.
                this.result = result.valid
                mutableEvent.value = Event(IdVerificationBackendResult.VerificationResult)
            }, {
                logger.error("ID Verification failure", it)
            })

        subscriptions.add(subscription)
    }

    /**
     * Only says that a check has ended; the outcome itself is in result.
     */
    sealed class IdVerificationBackendResult {
        object VerificationResult : IdVerificationBackendResult()
        object VerificationError : IdVerificationBackendResult()
    }

    enum class IdVerificationResultState {
        RESULT_IN_PROGRESS,
        RESULT_SUCCESS,
        RESULT_FAIL
    }
}
