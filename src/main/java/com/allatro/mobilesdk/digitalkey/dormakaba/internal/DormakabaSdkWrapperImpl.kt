package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.DormakabaBlacklistKeyManager
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager
import com.telmerex.mobile.sdk.api.exception.TelmerexMobileSdkException
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import org.threeten.bp.LocalDateTime

/**
 * Wrapper for the DormakabaSdk, a thin wrapper around the TelmerexMobileSdkManager that defines
 * the interactions between our use-cases and the DormakabaSdk.
 */

internal class DormakabaSdkWrapperImpl(
    private val dormakabaBlacklistKeyManager: DormakabaBlacklistKeyManager,
    private val telmerexSdk: TelmerexMobileSdkManager,
    private val logger: Logger
) : DormakabaSdkWrapper {

    companion object {
        private const val META_KEY_CREATED_TIMESTAMP = "TimeStampUTC"
        private const val META_KEY_RESERVATION_NUMBER = "ReservationNumber"
    }

    private val lockOpeningHelper: LockOpeningHelper = LockOpeningHelper(telmerexSdk, logger)

    /**
     * Get a list of creation dates for the Dormakaba keys of a reservation that the SDK currently holds.
     *
     * @param reservationId Reservation whose keys are inspected
     */
    override fun getKeyCreationDates(reservationId: String): Single<List<LocalDateTime>> {

        // Files without a timestamp are filtered out first, so the non-null assertion on
        // getCreationDate holds; an unparseable timestamp still fails the Single.
        return Single.fromCallable {
            getNeonFilesByReservationId(reservationId)
                .filter { file ->
                    file.metaData.containsKey(META_KEY_CREATED_TIMESTAMP)
                }
                .map { file ->
                    getCreationDate(file)!!
                }
        }
    }

    /**
     * Fetches [TelmerexNeonFile] objects from the SDK and makes sure to communicate with the back-end
     * server first so the SDK will hold the most up-to-date key list.
     */
    private fun fetchNeonFiles(): Single<List<TelmerexNeonFile>> {

        // Deferred so that each subscription registers its own listener and triggers a fresh
        // backend sync instead of sharing one.
        return Single.defer {
            val subject = SingleSubject.create<List<TelmerexNeonFile>>()

            val syncEventListener = object : TelmerexMobileSdkSynchronizeEventListener {

                override fun backendSynchronizeStartEvent() {}

                override fun backendSynchronizeDoneEvent(sdkStatus: TelmerexMobileSdkStatus) {
                    if (sdkStatus.isSuccess) {
                        val allFiles = telmerexSdk.getAllFilesWithState(TelmerexNeonFileState.DEPLOYED)

                        // Adding additional logging
                        if (allFiles.isNotEmpty()) {
                            allFiles.forEach { file ->
                                val fileMeta = extractTelmerexFileMetaStrings(file)
                                logger.info("Got Dormakaba key id: ${String(file.fileId)}\nwith meta: $fileMeta")
                            }
                        } else {
                            logger.info("There are no deployed Dormakaba keys")
                        }

                        subject.onSuccess(allFiles)
                    } else {
                        subject.onError(DormakabaSdkError(
                            "Error during fetching Neon files (keys)",
                            sdkStatus
                        ))
                    }
                }
            }

            // The listener must be registered before synchronizeWithBackend is called, otherwise a
            // done event fired quickly could be missed and the Single would never complete.
            telmerexSdk.registerForSynchronizeEvents(syncEventListener)
            telmerexSdk.synchronizeWithBackend()

            // The listener is unregistered when the subject emits success or error, so each sync
            // leaves no listener behind; a sync that never reports done keeps it registered.
            subject.doOnEvent { _, _ ->
                telmerexSdk.unregisterFromSynchronizeEvents(syncEventListener)
            }
        }
    }

    internal fun extractTelmerexFileMetaStrings(telmerexFile: TelmerexNeonFile): String {
        return telmerexFile.metaData.map {
            "${it.key} = ${it.value.stringValue}"
        }.joinToString(separator = "\n")
    }

    /**
     * Check if SDK has key that was created after the specified blacklist date.
     *
     * @param fetchFromServer Force fetching keys from the server instead of using the TelmerexSDK built-in cache.
     *
     * @return Single<Boolean> with a value of true if found a valid key for a reservation
     */
    override fun isThereKeyForReservation(reservationId: String, fetchFromServer: Boolean): Single<Boolean> {

        return dormakabaBlacklistKeyManager.getBlacklistKeyDate(reservationId)
            .toSingle(LocalDateTime.MIN)
            .flatMap { blackListKeyDate ->

                Single.defer {
                    if (fetchFromServer) {
                        fetchNeonFiles()
                    } else {
                        // Without a server fetch, only the SDK's locally held deployed files are
                        // checked.
                        Single.just(telmerexSdk.getAllFilesWithState(TelmerexNeonFileState.DEPLOYED))
                    }
                }.map { files ->
                    files.any {
                        // A file qualifies only if its reservation number matches and its creation
                        // date is strictly after the blacklist date; files without a timestamp
                        // never match.
                        it.metaData[META_KEY_RESERVATION_NUMBER]?.stringValue == reservationId &&
                            getCreationDate(it)?.isAfter(blackListKeyDate) == true
                    }
                }
            }
    }

    /**
     * Try to find a valid key for the specified reservation and start scanning for door.
     *
     * @return Observable<OpeningResult> emitting the results of the lock scanning.
     */

    override fun startScanning(reservationId: String): Observable<OpeningResult> {
        return dormakabaBlacklistKeyManager.getBlacklistKeyDate(reservationId)
            .toSingle(LocalDateTime.MIN)
            .map { blackListDate ->

                getNeonFilesByReservationId(reservationId)
                    .first { file ->
                        getCreationDate(file)?.isAfter(blackListDate) == true
                    }
            }
            .flatMapObservable { telmerexFile: TelmerexNeonFile ->
                logger.info(
                    "Start Dormakaba lock scanning with Telmerex file: " +
                        "${extractTelmerexFileMetaStrings(telmerexFile)}"
                )
                lockOpeningHelper.startScanning(telmerexFile)
            }
    }

    override fun stopScanning(reservationId: String) {

        getNeonFilesByReservationId(reservationId).forEach { telmerexFile ->
            logger.info(
                "Stop Dormakaba lock scanning for Telmerex file: " +
                    extractTelmerexFileMetaStrings(telmerexFile)
            )

            // A failure on one file is logged and does not stop the remaining files from being
            // stopped.
            try {
                lockOpeningHelper.stopScanning(telmerexFile)
            } catch (e: TelmerexMobileSdkException) {
                logger.error("Failed to stop file scanning", e)
            }
        }
    }

    /**
     * To extract key creation date, TelmerexFile meta data has to have a property "TimeStampUTC".
     * If this property doesn't exists this function will return null.
     */
    internal fun getCreationDate(telmerexFile: TelmerexNeonFile): LocalDateTime? {
        val metaData = telmerexFile.metaData

        if (!metaData.containsKey(META_KEY_CREATED_TIMESTAMP)) {
            return null
        }

        val timeStampProperty = metaData[META_KEY_CREATED_TIMESTAMP]

        // Parsing throws if the stored value does not match Utils.KEY_DATE_FORMATTER.
        return LocalDateTime.parse(timeStampProperty!!.stringValue, Utils.KEY_DATE_FORMATTER)
    }

    private fun getNeonFilesByReservationId(reservationId: String): List<TelmerexNeonFile> {
        // SDK errors are logged and turned into an empty list, so callers see "no keys" rather
        // than a failure.
        return try {
            telmerexSdk.allFiles
                .filter { file ->
                    file.metaData.containsKey(META_KEY_RESERVATION_NUMBER)
                        && file.metaData[META_KEY_RESERVATION_NUMBER]?.stringValue == reservationId
                }
        } catch (e: TelmerexMobileSdkException) {
            logger.error("Failed to get list of Dormakaba files", e)
            emptyList()
        }
    }
}
