/*
 * Decides which screen of the ID-verification flow its activity shows, publishing each choice as a
 * one-shot Event through state. The first time state is observed while it holds no value, the
 * persisted flow state is read and mapped to a screen. idVerificationAccepted and
 * idVerificationStepsFinish then move the screen forward, and only acceptance is written back to
 * the persister.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.Event

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class IdVerificationFlowActivityViewModel(application: Application, private val statePersister: IdVerificationFlowStatePersister) :
    AndroidViewModel(application) {

    private val subscriptions = CompositeDisposable()

    // Starts restoring the persisted flow state the first time it is observed without a value
    private val mutableState = object : MutableLiveData<Event<IdVerificationActivityState>>() {
        override fun onActive() {
            super.onActive()
            // Restores only while no screen has been chosen, so a later reactivation keeps the
            // current screen instead of rereading the persister.
            if (value == null) {
                startFlow()
            }
        }
    }
    val state: LiveData<Event<IdVerificationActivityState>> = mutableState

    private fun startFlow() {
        // Drops any earlier restore subscription so two pending reads can't both overwrite the
        // value.
        subscriptions.clear()

        // The result is moved to the main thread because LiveData.value may only be set there.
        statePersister.getState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it ->
                mutableState.value = when (it) {
                    // Persisted STEPS resumes the steps screen, while scanning and both results
                    // share one progress-or-result screen.
                    IdVerificationFlowStatePersister.IdVerificationFlowState.STEPS -> Event(IdVerificationActivityState.StepsScreen)
                    IdVerificationFlowStatePersister.IdVerificationFlowState.SCANNING_IN_PROGRESS -> Event(IdVerificationActivityState.ProgressOrResultScreen)
                    IdVerificationFlowStatePersister.IdVerificationFlowState.RESULT_SUCCESS -> Event(IdVerificationActivityState.ProgressOrResultScreen)
                    IdVerificationFlowStatePersister.IdVerificationFlowState.RESULT_FAIL -> Event(IdVerificationActivityState.ProgressOrResultScreen)
                    else -> Event(IdVerificationActivityState.LandingScreen)
                }
            }.addTo(subscriptions)
    }

    fun idVerificationAccepted() {
        mutableState.value = Event(IdVerificationActivityState.StepsScreen)
        // The screen is switched before saving, and only STEPS is persisted here, so finishing the
        // steps at 55 is not saved by this class.
        statePersister.saveState(IdVerificationFlowStatePersister.IdVerificationFlowState.STEPS)
    }

    fun idVerificationStepsFinish() {
        mutableState.value = Event(IdVerificationActivityState.ProgressOrResultScreen)
    }

    override fun onCleared() {
        subscriptions.dispose()
    }

    sealed class IdVerificationActivityState {
        object LandingScreen : IdVerificationActivityState()
        object StepsScreen : IdVerificationActivityState()
        object ProgressOrResultScreen : IdVerificationActivityState()
    }
}
