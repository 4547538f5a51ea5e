/*
 * Starts remote matching checks for a reservation and reports their progress, keeping one
 * persisted state per reservation and MatchType in the shared persister. internalMatchSelfie and
 * internalMatchLastName run through startTask, which calls the remote client only when the
 * persisted state is NotStarted and then saves Started (with a start time and task id) or Error.
 * listenForVerificationState observes that persisted state and turns each value into TaskState
 * output through handleTaskStateChange. While a state is Started, it polls the remote task status.
 * The stream stops after ERROR or SUCCESS and then removes the persisted state, so a task is
 * started first and listened for afterwards.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.text.TextUtils
import com.allatro.android.logger.Logger
import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.Task
import com.allatro.api.v1.TaskDetails
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import com.allatro.api.v1.TaskState as ApiTaskState

/**
 * Keeps no state of its own. All progress lives in the persister, so several instances or calls
 * see the same task state for a reservation and match type.
 */
internal class NorrilinVerificationLogic(
    private val norrilinMatchPersister: NorrilinMatchPersister,
    private val kcsBaseClient: KcsBaseClient,
    private val kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient
) {

    // Task should be started only when norrilin doc matching operation is not started
    fun internalMatchSelfie(
        reservationId: String,
        selfie: File,
        logger: Logger,
        scheduler: Scheduler
    ): Completable {
        // The request is passed as a lambda, so the upload only happens if startTask finds the
        // state NotStarted.
        return startTask(
            reservationId,
            logger,
            scheduler,
            MatchType.SELFIE,
            task = { kcsBaseClient.matchSelfieWithDocument(reservationId, selfie) }
        )
    }

    // Task should be started only when doc name with reservation operation is not started
    fun internalMatchLastName(
        reservationId: String,
        documentId: String,
        logger: Logger,
        scheduler: Scheduler
    ): Completable {
        // The start request goes through the last-name client, while status polling in
        // handleTaskStateChange goes through kcsBaseClient for both match types.
        return startTask(reservationId,
            logger,
            scheduler,
            MatchType.LAST_NAME,
            task = {  kcsBaseLastNameMatchClient.matchDocumentNameWithReservation(reservationId, documentId) }
        )
    }

    private fun startTask(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler,
        matchType: MatchType,
        task: ()-> Single<NorrilinVerificationResponse>,
    ):  Completable {
        return norrilinMatchPersister.getTaskState(reservationId, matchType)
            .flatMapCompletable { oldState ->
                if (oldState == NorrilinPersistedState.NotStarted) {
                    // Everything after observeOn, including the persister writes below, runs on
                    // the given scheduler.
                    task().observeOn(scheduler)
                        .doOnError {
                            logger.error("Norrilin Verification $matchType initial request has failed", it)
                            // doOnError only records Error; the error still reaches the
                            // subscriber, so the returned Completable fails.
                            norrilinMatchPersister.saveTaskState(reservationId, NorrilinPersistedState.Error, matchType)
                        }
                        .flatMapCompletable { response ->
                            logger.info("Norrilin Verification $matchType initial request was successful")
                            // fromAction delays the save until the response is received and the
                            // Completable is subscribed.
                            Completable.fromAction {
                                // Saves the new task state to the persister
                                val newState = if (TextUtils.isEmpty(response.data.id)) {
                                    NorrilinPersistedState.Error
                                } else {
                                    // The start time comes from the scheduler clock in seconds,
                                    // the same clock that handleTaskStateChange uses to measure
                                    // elapsed time.
                                    NorrilinPersistedState.Started(
                                        scheduler.now(TimeUnit.SECONDS),
                                        response.data.id
                                    )
                                }
                                norrilinMatchPersister.saveTaskState(reservationId, newState,matchType)
                            }
                        }
                } else {
                    // Operation was already started or finished, nothing to start
                    Completable.complete()
                }
            }
    }


    fun listenForVerificationState(
        reservationId: String,
        matchType: MatchType,
        log: Logger,
        scheduler: Scheduler,
    ): Observable<TaskState> {
        // flatMap merges inner streams, so a polling loop started for a Started state keeps
        // running next to later persisted states until takeUntil ends the whole chain.
        return norrilinMatchPersister.observeTaskState(
            reservationId, matchType
        )
            .observeOn(scheduler)
            .flatMap { newState: NorrilinPersistedState ->
                handleTaskStateChange(
                    newState, reservationId, matchType, scheduler, log
                )
            }
            .takeUntil { output ->
                // If error or success received, stop the operation detection polling
                output == TaskState.ERROR || output == TaskState.SUCCESS
            }
            .doOnComplete {
                // Runs only on normal completion, for example after takeUntil sees ERROR or
                // SUCCESS, and not when the chain fails.
                val operation = "Norrilin Verification"

                log.info("$operation operation state polling is stopped")
            }
            .doAfterTerminate {
                // doAfterTerminate runs after completion or error but not on disposal, so an
                // unsubscribed listener leaves the persisted state in place.
                val operation = "Norrilin Verification"

                // After work is done, remove the persisted state
                if (norrilinMatchPersister.removeTaskState(reservationId, matchType)) {
                    log.info("$operation operation is finished, cleared persister for reservation $reservationId")
                } else {
                    log.info("$operation operation is interrupted")
                }
            }
    }

    private fun handleTaskStateChange(
        newState: NorrilinPersistedState,
        reservationId: String,
        matchType: MatchType,
        scheduler: Scheduler,
        log: Logger,
    ): ObservableSource<TaskState> {
        log.debug("Got new persisted Norrilin Verification operation state: $newState")
        
        // For Started, the status request is re-subscribed 5 seconds after each response
        // completes, which gives one TaskState per poll until the chain stops.
        return when (newState) {
            is NorrilinPersistedState.NotStarted -> Observable.just(
                TaskState.NOT_STARTED
            )
            is NorrilinPersistedState.Started -> {
                // Ask for operation status each 5 seconds since active state appeared
                kcsBaseClient.getTaskStatus(newState.taskId)
                    .repeatWhen { completed: Flowable<Any> ->
                        completed
                            .delay(5, TimeUnit.SECONDS, scheduler)
                            .doOnNext {
                                log.debug("Norrilin Verification operation state polling delay triggered")
                            }
                    }
                    .map { details: TaskDetails -> details.data.attributes }
                    // Reduce any error to empty result
                    .onErrorResumeNext(
                        Flowable.just(
                            Task()
                        )
                    )
                    // Perform logic and create external style output
                    .map { status: Task ->
                        when (status.status) {
                            // Unfinished states are graded by elapsed time. With startTime 1000:
                            // at 1030 the output is IN_PROGRESS, at 1090 (90 s) it is
                            // IN_PROGRESS_FOR_LONG_TIME, and at 1310 (310 s) it is ERROR.
                            ApiTaskState.PENDING, ApiTaskState.RECEIVED, ApiTaskState.STARTED, ApiTaskState.RETRY -> {
                                val processDurationSeconds =
                                    scheduler.now(TimeUnit.SECONDS) - newState.startTime
                                log.info("Norrilin Verification operation duration: $processDurationSeconds seconds")
                                if (processDurationSeconds > 5*60) { // 5 minutes, could be put into the configuration
                                    log.info("Operation takes too much time - stop polling")
                                    log.forceLogUpload()
                                    // This ERROR is not saved to the persister. takeUntil still
                                    // ends the listener, and doAfterTerminate then removes the
                                    // state.
                                    TaskState.ERROR
                                } else if (processDurationSeconds > 1*60) { // 1 minute, could be put into the configuration
                                    log.info("Norrilin Verification is not finished yet and process takes much time")
                                    TaskState.IN_PROGRESS_FOR_LONG_TIME
                                } else {
                                    log.info("Norrilin Verification operation is not finished yet")
                                    TaskState.IN_PROGRESS // not finished yet, waiting result,
                                }
                            }
                            ApiTaskState.FAILURE, ApiTaskState.REVOKED -> {
                                log.info("Norrilin Verification operation failed")
                                log.forceLogUpload()
                                // Saving Error and emitting ERROR end the listener through
                                // takeUntil.
                                norrilinMatchPersister.saveTaskState(reservationId,  NorrilinPersistedState.Error, matchType)
                                TaskState.ERROR
                            }
                            ApiTaskState.SUCCESS -> {
                                log.info("Norrilin Verification operation is finished successfully")
                                log.forceLogUpload()
                                // Completed is saved before the result is checked, so a finished
                                // task with a negative result is also Completed and is not started
                                // again.
                                norrilinMatchPersister.saveTaskState(reservationId, NorrilinPersistedState.Completed, matchType)
                                val result = status.result
                                // Only a JSON primitive result whose boolean value is true gives
                                // SUCCESS; a missing or non-primitive result gives ERROR.
                                if (result != null && result.isJsonPrimitive && result.asBoolean) TaskState.SUCCESS else TaskState.ERROR
                            }
                            // A task with no status at all counts as a failure.
                            null -> TaskState.ERROR
                        }
                    }
                    .toObservable()
            }
            is NorrilinPersistedState.Error -> Observable.just(
                TaskState.ERROR
            )
            is NorrilinPersistedState.Completed -> Observable.empty() // Just skip this event and do not put anything in output
        }
    }
}
