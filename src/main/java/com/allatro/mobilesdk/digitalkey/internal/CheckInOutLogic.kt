/*
 * Starts mobile check-in and check-out tasks on a remote client, records their progress in a state
 * persister, and polls the task status until it ends. The public start methods pass a request
 * lambda to startTask. startTask sends the request only when the persister reports NotStarted and
 * no start for the same reservation and operation is running. It then saves Started with the start
 * time and task id, or saves Error if the request fails. The listener maps each persisted state to
 * a TaskState and polls the server every five seconds while the state is Started. When its stream
 * terminates, it removes the persisted state.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.content.Context
import android.util.Base64
import com.allatro.android.logger.Logger
import com.allatro.api.v1.CheckInAttachment
import com.allatro.api.v1.TaskDetails
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The persister is shared by the start and listen paths. The in-flight set belongs to one
 * instance, so the start guard only covers calls made on the same object.
 */
internal class CheckInOutLogic(
    private val context: Context,
    internal val mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
    private val kcsBaseClient: KcsBaseClient
) {
    /**
     * Holds the reservation id and operation type of each start request now running. Because it is
     * a concurrent key set, add is atomic: only one caller gets true for a given key.
     */
    private val startsInFlight: MutableSet<Pair<String, OperationType>> = ConcurrentHashMap.newKeySet()

    /**
     * Performs check-in start and persists current state
     */
    fun internalStartMobileCheckIn(
        reservationId: String,
        attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap,
        logger: Logger,
        scheduler: Scheduler
    ): Completable {
        // The attachments are converted inside the lambda. Conversion therefore runs only when a
        // request is really sent, and a conversion exception is caught by runCatching in
        // startTask.
        return startTask(reservationId, logger, scheduler, OperationType.CHECK_IN) {
            // A missing idDocument or selfie is sent as null.
            kcsBaseClient.startMobileCheckIn(
                reservationId,
                attachments.idDocument?.toCheckInAttachment(context),
                attachments.selfie?.toCheckInAttachment(context)
            )
        }
    }

    /**
     * Performs check-in start with payment token and persists current state
     */
    fun internalStartMobileCheckIn(
        reservationId: String,
        creditCardInformation: AllatroMobileSdkWithRx.PaymentTypeInformation.CreditCard,
        attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap,
        logger: Logger,
        scheduler: Scheduler
    ): Completable {
        // The payment token fields go to the client unchanged. As in the plain check-in,
        // attachment conversion is deferred to the lambda.
        return startTask(reservationId, logger, scheduler, OperationType.CHECK_IN) {
            kcsBaseClient.startMobileCheckInWithPaymentToken(
                reservationId,
                creditCardInformation.creditCardToken,
                creditCardInformation.creditCardType,
                creditCardInformation.firstSixDigits,
                creditCardInformation.lastFourDigits,
                creditCardInformation.expirationMonth,
                creditCardInformation.expirationYear,
                attachments.idDocument?.toCheckInAttachment(context),
                attachments.selfie?.toCheckInAttachment(context)
            )
        }
    }

    /**
     * Performs check-out start and persists current state
     */
    fun internalStartMobileCheckOut(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler
    ): Completable {
        // Check-out sends no attachments, only the reservation id.
        return startTask(reservationId, logger, scheduler, OperationType.CHECK_OUT) {
            kcsBaseClient.startMobileCheckOut(reservationId)
        }
    }

    /**
     * task is a factory, so nothing is built or sent until the persisted state has been checked.
     * The returned Completable completes only after Started has been saved, or at once when
     * nothing is sent.
     */
    private fun startTask(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler,
        operationType: OperationType,
        task: () -> Single<TaskDetails>
    ): Completable {
        // The task is only started when no state is persisted for this reservation and operation
        // and no start for them is already in flight (the state is saved only on the response).
        // Otherwise the call completes without a request, so repeated or concurrent calls never
        // start a second task.
        val key = Pair(reservationId, operationType)
        // The state check and the key claim run at subscription. Each new subscription repeats
        // them, so resubscribing after a failure that saved Error sends nothing.
        return mobileCheckInCheckOutStatePersister.getTaskState(reservationId, operationType).flatMapCompletable { state ->
            if (state == PersistedState.NotStarted && startsInFlight.add(key)) {
                // A request lambda that throws (e.g. an unreadable attachment) frees the key here.
                runCatching(task).onFailure { startsInFlight.remove(key) }.getOrThrow()
                    .observeOn(scheduler)
                    .doOnError {
                        // doOnError only observes the failure. It still reaches the subscriber,
                        // and doFinally still frees the key.
                        logger.error("Mobile $operationType initial request has failed", it)
                        // Saving Error means later start calls for this reservation and operation
                        // complete without a request, because the state is no longer NotStarted.
                        mobileCheckInCheckOutStatePersister.saveTaskState(reservationId, PersistedState.Error, operationType)
                    }.flatMapCompletable { taskDetails ->
                        logger.info("Mobile $operationType initial request was successful")
                        // fromAction delays the save until the task id is known. An exception
                        // thrown while saving becomes the Completable's error.
                        Completable.fromAction {
                            mobileCheckInCheckOutStatePersister.saveTaskState(
                                reservationId = reservationId,
                                state = PersistedState.Started(
                                    startTime = scheduler.now(TimeUnit.SECONDS),
                                    taskId = taskDetails.data.id
                                ),
                                operationType = operationType
                            )
                        }
                    }.doFinally { startsInFlight.remove(key) }
            } else {
                // This covers a persisted Started, Error or Completed state, or a key already
                // claimed by another caller.
                Completable.complete()
            }
        }
    }

    /**
     * Listens for [TaskState] updates. Automatically persists current state
     * @return cold [Observable] which emits all [TaskState] changes for check-in or check-out operation results.
     */
    fun listenForCheckInCheckOutOperationState(
        reservationId: String,
        operationType: OperationType,
        log: Logger,
        scheduler: Scheduler
    ): Observable<TaskState> {
        // Each subscriber gets its own persister observation and its own polling. flatMap keeps
        // earlier inner streams alive when a new persisted value arrives.
        return mobileCheckInCheckOutStatePersister.observeTaskState(reservationId, operationType)
            .observeOn(scheduler)
            .flatMap { state ->
                handleTaskStateChange(state, reservationId, operationType, scheduler, log)
            }
            .takeUntil(Predicate { state ->
                state == TaskState.ERROR || state == TaskState.SUCCESS
            }).doOnComplete {
                // This runs only on normal completion, for example after takeUntil has passed
                // ERROR or SUCCESS. It does not run on an error.
                log.info("Check-in/out operation state polling is stopped")
            }.doAfterTerminate {
                // doAfterTerminate runs after completion or an error but not after disposal. The
                // Boolean result chooses which message is logged.
                val deleted = mobileCheckInCheckOutStatePersister.removeTaskState(reservationId, operationType)
                if (deleted) {
                    log.info("Check-in/out operation is finished, cleared persister for reservation $reservationId")
                } else {
                    log.info("Check-in/out operation is interrupted")
                }
            }
    }

    /**
     * Turns one persisted state into a stream of public TaskState values. Only Started does
     * network work.
     */
    private fun handleTaskStateChange(
        state: PersistedState,
        reservationId: String,
        operationType: OperationType,
        scheduler: Scheduler,
        log: Logger
    ): ObservableSource<TaskState> {
        log.debug("Got new persisted check-in/out operation state: $state")
        return when (state) {
            is PersistedState.NotStarted -> {
                Observable.just(TaskState.NOT_STARTED)
            }
            is PersistedState.Error -> {
                // ERROR makes takeUntil in the caller end the whole listener.
                Observable.just(TaskState.ERROR)
            }
            is PersistedState.Completed -> {
                // Completed emits nothing. SUCCESS was already emitted by the polling stream that
                // saved Completed.
                Observable.empty()
            }
            is PersistedState.Started -> {
                // Each status response triggers a new request five seconds later, until downstream
                // cancels. Any request error is turned into FAILURE, which saves Error and ends
                // the listener.
                kcsBaseClient.getTaskStatus(state.taskId)
                    .repeatWhen {
                        // The delay runs on the given scheduler and is counted from the previous
                        // response, not from a fixed rate.
                        it.delay(5L, TimeUnit.SECONDS, scheduler).doOnNext {
                            log.debug("Check-in/out operation state polling delay triggered")
                        }
                    }
                    .map { task -> task.data.attributes.status }
                    .onErrorResumeNext(Flowable.just(com.allatro.api.v1.TaskState.FAILURE))
                    .map { taskStatus ->
                        when (taskStatus) {
                            com.allatro.api.v1.TaskState.PENDING,
                            com.allatro.api.v1.TaskState.RECEIVED,
                            com.allatro.api.v1.TaskState.STARTED,
                            com.allatro.api.v1.TaskState.RETRY -> {
                                // Both values are scheduler seconds. For example, with startTime
                                // 1000, a poll at 1090 gives 90, which yields
                                // IN_PROGRESS_FOR_LONG_TIME. A poll at 1301 gives 301, which
                                // yields ERROR.
                                val duration = scheduler.now(TimeUnit.SECONDS) - state.startTime
                                log.info("Check-in/out operation duration: $duration seconds")
                                when {
                                    // The 300-second check must come first. Otherwise the
                                    // 60-second branch would catch every long duration.
                                    duration > 5 * 60 -> {
                                        log.info("Operation takes too much time - stop polling")
                                        log.forceLogUpload()
                                        // This timeout ERROR is not persisted here. takeUntil ends
                                        // the listener, and doAfterTerminate then removes the
                                        // stored state.
                                        TaskState.ERROR
                                    }
                                    duration > 60 -> {
                                        log.info("Check-in/out operation is not finished yet " +
                                                "and process takes much time")
                                        TaskState.IN_PROGRESS_FOR_LONG_TIME
                                    }
                                    else -> {
                                        log.info("Check-in/out operation is not finished yet")
                                        TaskState.IN_PROGRESS
                                    }
                                }
                            }
                            com.allatro.api.v1.TaskState.SUCCESS -> {
                                log.info("Check-in/out operation is finished successfully")
                                log.forceLogUpload()
                                // Completed is saved before SUCCESS is returned, so the persisted
                                // state already shows the finished task when the subscriber sees
                                // SUCCESS.
                                mobileCheckInCheckOutStatePersister.saveTaskState(
                                    reservationId = reservationId,
                                    state = PersistedState.Completed,
                                    operationType = operationType
                                )
                                TaskState.SUCCESS
                            }
                            com.allatro.api.v1.TaskState.FAILURE,
                            com.allatro.api.v1.TaskState.REVOKED -> {
                                log.info("Check-in/out operation failed")
                                log.forceLogUpload()
                                // FAILURE and REVOKED both persist Error. This also covers request
                                // errors mapped to FAILURE above.
                                mobileCheckInCheckOutStatePersister.saveTaskState(
                                    reservationId = reservationId,
                                    state = PersistedState.Error,
                                    operationType = operationType
                                )
                                TaskState.ERROR
                            }
                        }
                    }.toObservable()
            }
        }
    }

    /**
     * Reads the whole content URI into memory and Base64-encodes it without line breaks. Large
     * attachments therefore cost their full size and more in memory.
     */
    private fun AllatroMobileSdkWithRx.CheckInRequestAttachment.toCheckInAttachment(context: Context): CheckInAttachment {
        // A null descriptor from the resolver gives a null encodedContent. ContentResolver can
        // also throw FileNotFoundException itself for a missing URI.
        val encodedContent = context.contentResolver.openAssetFileDescriptor(this.content, "r")?.use {
            it.createInputStream().use { inputStream ->
                inputStream.readBytes().let { bytes ->
                    Base64.encodeToString(bytes, Base64.NO_WRAP)
                }
            }
        }

        return CheckInAttachment().also {
            it.name = this.name
            it.type = this.type
            if (encodedContent == null) {
                // The exception comes out of the request lambda, so startTask frees the in-flight
                // key and rethrows it. The caller then receives it as the Completable's error.
                throw IllegalArgumentException("Content isn't found under ${this.content}")
            } else {
                it.content = encodedContent
            }
        }
    }
}
