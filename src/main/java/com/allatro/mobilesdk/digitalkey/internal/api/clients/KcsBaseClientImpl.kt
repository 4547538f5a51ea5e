/*
 * Wraps the generated Kcsbase REST API behind the SDK's KcsBaseClient interface and maps its wire
 * models to SDK models. Every overridden call goes through prepareApiRequest: the blocking Kcsbase
 * call runs inside a lambda that is passed to safeSingleFromRunnable, and handleOutdatedToken is
 * then applied with the credentials provider. Reservation responses carry related resources in an
 * `included` list. getLocationData, getLocationTypes and getAffiliateData pick these out, and the
 * code joins them back to each reservation by id before createReservationWithDetails builds the
 * result. The import calls turn HTTP 404 and 400 into typed result values and rethrow every other
 * failure. The app-install, key and check-in calls build request bodies in place and hand the
 * response to mapper objects, or discard it with ignoreElement.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.v1.NorrilinVerificationResponse
import com.allatro.api.v1.AffiliateData
import com.allatro.api.v1.AppInstall
import com.allatro.api.v1.AppInstallPlatform
import com.allatro.api.v1.AppInstallRequestData
import com.allatro.api.v1.AppInstallUpdate
import com.allatro.api.v1.AppInstallUpdateData
import com.allatro.api.v1.AppInstallUpdateRequest
import com.allatro.api.v1.AsyncCheckOutRequest
import com.allatro.api.v1.CheckInAttachment
import com.allatro.api.v1.CheckInRequest
import com.allatro.api.v1.CheckInWithCCRequest
import com.allatro.api.v1.CreateAppInstallRequest
import com.allatro.api.v1.CreateKeyData
import com.allatro.api.v1.CreateNewKeyRequest
import com.allatro.api.v1.Entity
import com.allatro.api.v1.ImportReservationRequest
import com.allatro.api.v1.ImportReservationRequestAttrs
import com.allatro.api.v1.ImportReservationRequestData
import com.allatro.api.v1.Kcsbase
import com.allatro.api.v1.KeyCreate
import com.allatro.api.v1.KeyStatus
import com.allatro.api.v1.LocationData
import com.allatro.api.v1.LocationTypeData
import com.allatro.api.v1.LockType
import com.allatro.api.v1.LoyaltyImportReservationRequest
import com.allatro.api.v1.LoyaltyImportReservationRequestAttrs
import com.allatro.api.v1.LoyaltyImportReservationRequestData
import com.allatro.api.v1.PhoneImportReservationRequest
import com.allatro.api.v1.PhoneImportValidationRequest
import com.allatro.api.v1.PushMessagePlatform
import com.allatro.api.v1.ReservationData
import com.allatro.api.v1.ReservationState
import com.allatro.api.v1.TaskDetails
import com.allatro.api.v1.TwilioVerificationChannel
import com.allatro.api.v1.TwilioVerificationLocale
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Guest
import com.allatro.mobilesdk.digitalkey.api.Hotel
import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import retrofit.RetrofitError
import retrofit.mime.TypedFile
import java.io.File
import java.security.NoSuchAlgorithmException

/**
 * Holds no mutable state, only the API, the credentials provider used for token handling and the
 * logger, so one instance can serve concurrent calls as far as this class is concerned.
 */
internal class KcsBaseClientImpl(
    private val kcsbase: Kcsbase,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsBaseClient {

    /**
     * Fetches one reservation with its locations included and reduces it to the first location's
     * id, a mapped lock type and an external id. The external id is normalized only for the lock
     * type that normalizeExternalReservationIdIfNeeded checks.
     */
    override fun getReservation(reservationId: String): Single<AllatroReservation> {
        return prepareApiRequest {
            val reservation = kcsbase.getUserReservation(reservationId, INCLUDE_LOCATIONS)

            // error() throws IllegalStateException inside the request lambda. A reservation with
            // an empty or location-free `included` list therefore fails instead of producing a
            // reservation without a hotel.
            val firstLocation = getLocationData(reservation.included).firstOrNull()
                ?: error("Reservation doesn't include location info. Make sure that the reservation is in 'checked-in' state.")

            val locationAttributes = firstLocation.attributes
            // Unlike convertLockType, which falls back to UNSUPPORTED, any lock type outside these
            // seven throws here. Key creation is never attempted for a lock the SDK cannot open.
            // HAEFELE_LOCK maps to a constant with a different name, so keep both mappings in step
            // when adding lock types.
            val allatroKeyType = when (locationAttributes.lockType) {
                LockType.ASSA_ABLOY_LOCK -> AllatroLockType.ASSA_ABLOY
                LockType.DORMAKABA_LOCK -> AllatroLockType.DORMAKABA
                LockType.SALTO_LOCK -> AllatroLockType.SALTO
                LockType.HAEFELE_LOCK -> AllatroLockType.IXVOBEX
                LockType.MIWA_LOCK -> AllatroLockType.MIWA
                LockType.ONITY_LOCK -> AllatroLockType.ONITY
                LockType.OPENKEY_LOCK -> AllatroLockType.OPEN_KEY
                else -> error("Key `${locationAttributes.lockType}` is not supported by SDK")
            }
            // hotelId is the location id, not the affiliate id. Callers that pass it on as the
            // location of a key rely on that.
            AllatroReservation(
                reservationId = reservationId,
                externalReservationId = normalizeExternalReservationIdIfNeeded(reservation.data.attributes.externalId, allatroKeyType),
                hotelId = firstLocation.id,
                lockType = allatroKeyType
            )
        }
    }

    /**
     * Lists active reservations with affiliate, locations and location types included, then builds
     * one detailed reservation per entry that has a state.
     */
    override fun getReservations(): Single<List<AllatroReservationWithDetails>> {
        return prepareApiRequest {
            val reservationListWithGenericInformation = kcsbase.listActiveReservations(INCLUDE_LOCATIONS_AFFILIATE)
            // associateBy keeps the last element for a repeated id, so a duplicate included
            // resource silently replaces the earlier one.
            val locationMap = getLocationData(reservationListWithGenericInformation.included).associateBy { it.id }
            val locationTypeMap = getLocationTypes(reservationListWithGenericInformation.included).associateBy { it.id }
            val affiliateDataMap = getAffiliateData(reservationListWithGenericInformation.included).associateBy { it.id }
            reservationListWithGenericInformation.data
                .onEach {
                    // Entries without a state are logged here and dropped by the following filter.
                    // This is needed because createReservationWithDetails calls requireNotNull on
                    // the state and would otherwise fail the whole list.
                    if (it.attributes?.state == null) {
                        logger.error("Reservation '${it.id}' doesn't have status - we are skipping it")
                    }
                }
                .filter { it.attributes?.state != null }
                .map { reservation ->
                    val location = reservation.relationships?.locations?.data?.firstOrNull()?.id?.let { locationMap[it] }
                    // The location type is reached only through the location. When the reservation
                    // has no location, both are null and the details fall back to an empty name
                    // and a null description.
                    val locationType = location?.relationships?.locationType?.data?.id?.let { locationTypeMap[it] }
                    // getValue throws NoSuchElementException when the affiliate id is not among
                    // the included affiliates. A single such reservation fails the whole Single
                    // even though createReservationWithDetails accepts a null affiliate.
                    val affiliate = affiliateDataMap.getValue(reservation.relationships.affiliate.data.id)
                    createReservationWithDetails(location, locationType, reservation, affiliate)
                }
        }
    }

    /**
     * Combines one reservation with its optional location, location type and affiliate. Missing
     * related data is replaced with false flags, empty strings or nulls. The one exception is the
     * state, which must be present.
     */
    fun createReservationWithDetails(
        locationData: LocationData?,
        locationTypeData: LocationTypeData?,
        reservationData: ReservationData,
        affiliateData: AffiliateData?
    ): AllatroReservationWithDetails {
        // Throws IllegalArgumentException when the state is null. getReservations filters such
        // entries out beforehand, but the import paths pass reservations through unfiltered.
        val state = requireNotNull(reservationData.attributes.state) { "Reservation state is NULL" }
        val ccIsRequiredForCheckIn = affiliateData?.attributes?.config?.ccOnFile ?: false
        // Reads the cc_on_file flag from the reservation's meta fields. A missing map or key
        // counts as false, which with ccOnFile required leads to one of the NOT_ON_FILE
        // requirements.
        val ccIsOnFile = reservationData.attributes.metaFields?.get("cc_on_file") ?: false
        val ccManualEntryIsEnabled = affiliateData?.attributes?.config?.ccManualEntryEnabled ?: false

        // locationName becomes "" without a location. locationDescription prefers the location's
        // own description and falls back to the location type's description, so a location with a
        // null description shows its type's text.
        return AllatroReservationWithDetails(
            uid = reservationData.id,
            externalReservationId = reservationData.attributes.externalId,
            confirmationId = reservationData.attributes.confirmationId,
            keyType = convertLockType(locationData?.attributes?.lockType),
            checkInDate = reservationData.attributes.checkinDate,
            checkOutDate = reservationData.attributes.checkoutDate,
            canCheckIn = reservationData.meta.canCheckIn,
            canCheckOut = reservationData.meta.canCheckOut,
            locationName = locationData?.attributes?.name.orEmpty(),
            locationDescription = locationData?.attributes?.description ?: locationTypeData?.attributes?.description,
            state = convertReservationState(state),
            guest = Guest(
                firstName = reservationData.attributes.firstName,
                lastName = reservationData.attributes.lastName,
                email = reservationData.attributes.email,
                middleName = reservationData.attributes.middleName
            ),
            hotel = if (affiliateData == null) {
                // Placeholder hotel when no affiliate data is available. It keeps the affiliate id
                // from the reservation's relationship, uses empty strings for the non-null name,
                // city and country, and sets expedited check-in off.
                Hotel(
                    affiliateId = reservationData.relationships.affiliate.data.id,
                    affiliateName = "",
                    affiliatePhone = null,
                    affiliatePostalCode = null,
                    affiliateAddressState = null,
                    affiliateAddressCity = "",
                    affiliateAddressStreet1 = null,
                    affiliateAddressStreet2 = null,
                    affiliateAddressCountry = "",
                    affiliateTimezone = null,
                    affiliateTosUrl = null,
                    checkInTime = null,
                    expeditedCheckinEnabled = false
                )
            } else {
                // expeditedCheckinEnabled goes through toBoolean() on a possibly null config
                // value. Hotel fields come straight from the affiliate attributes, with state
                // taken from the province field.
                Hotel(
                    affiliateId = affiliateData.id,
                    affiliateName = affiliateData.attributes.name,
                    affiliatePhone = affiliateData.attributes.phone,
                    affiliatePostalCode = affiliateData.attributes.postalCode,
                    affiliateAddressState = affiliateData.attributes.province,
                    affiliateAddressCity = affiliateData.attributes.city,
                    affiliateAddressStreet1 = affiliateData.attributes.address1,
                    affiliateAddressStreet2 = affiliateData.attributes.address2,
                    affiliateAddressCountry = affiliateData.attributes.country,
                    affiliateTimezone = affiliateData.attributes.timezone,
                    affiliateTosUrl = affiliateData.attributes.config?.tosUrl,
                    checkInTime = affiliateData.attributes.config?.checkInTime,
                    expeditedCheckinEnabled = affiliateData.attributes.config?.expeditedCheckinEnabled.toBoolean()
                )
            },
            creditCardRequirement = calculateCreditCardRequirement(
                ccIsRequiredForCheckIn = ccIsRequiredForCheckIn,
                ccIsOnFile = ccIsOnFile,
                manualEntryIsEnabled = ccManualEntryIsEnabled
            ),
            idVerificationRequirement =
            when {
                // The branches are checked in order, so when both capture and verification flags
                // are true the result is CAPTURE, not VALIDATE.
                affiliateData?.attributes?.config?.simpleIdCaptureEnabled == true -> IdVerificationRequirement.CAPTURE
                affiliateData?.attributes?.config?.idVerificationRequired == true -> IdVerificationRequirement.VALIDATE
                else -> IdVerificationRequirement.NOT_REQUIRED
            },
            isIdVerified = reservationData.attributes?.isIdVerified ?: false
        )
    }

    /**
     * Imports a reservation by confirmation number and last name. Success carries the detailed
     * reservation, and the expected HTTP rejections become NotFound or LastNameNotMatch instead of
     * errors.
     */
    override fun importReservation(
        confirmationNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.ReservationImportResult> {
        return prepareApiRequest {
            // The nested request objects are created and assigned before their fields are set,
            // because each field access dereferences the object assigned on the line before.
            val request = ImportReservationRequest()
            request.data = ImportReservationRequestData()
            request.data.type = "reservation"
            request.data.attributes = ImportReservationRequestAttrs()
            request.data.attributes.importCode = confirmationNumber
            request.data.attributes.lastName = lastName
            // The try covers both the network call and the mapping. A NoSuchElementException from
            // the affiliate lookup or a null state therefore reaches the catch and is rethrown,
            // not mapped.
            try {
                val reservationWithDetails = kcsbase.importReservation(request)
                    .let { reservationListWithGenericInformation ->
                        val location = getLocationData(reservationListWithGenericInformation.included)
                            .associateBy { it.id }
                            .let { reservationListWithGenericInformation.data.relationships?.locations?.data?.firstOrNull()?.id?.let { id -> it[id] } }
                        // The location type is looked up only through the resolved location, as in
                        // getReservations. A reservation without a location yields null for both.
                        val locationType = getLocationTypes(reservationListWithGenericInformation.included)
                            .associateBy { it.id }
                            .let { location?.relationships?.locationType?.data?.id?.let { id -> it[id] } }
                        // getValue throws when the reservation's affiliate is not in the included
                        // data, which ends the import with an error.
                        val affiliate = getAffiliateData(reservationListWithGenericInformation.included)
                            .associateBy { it.id }
                            .getValue(reservationListWithGenericInformation.data.relationships.affiliate.data.id)
                        createReservationWithDetails(location, locationType, reservationListWithGenericInformation.data, affiliate)
                    }
                AllatroMobileSdkWithRx.ReservationImportResult.Success(reservationWithDetails)
            } catch (e: Throwable) {
                // Only RetrofitError with a response is mapped. For example, status 404 gives
                // NotFound and 400 gives LastNameNotMatch. A network error without a response has
                // a null status and is rethrown like any other status.
                when (e) {
                    is RetrofitError -> when (e.response?.status) {
                        404 -> AllatroMobileSdkWithRx.ReservationImportResult.NotFound
                        400 -> {
                            AllatroMobileSdkWithRx.ReservationImportResult.LastNameNotMatch
                        }
                        else -> {
                            throw e
                        }
                    }
                    else -> {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Same flow as importReservation but keyed by loyalty number. The response holds a list, so
     * Success carries one detailed reservation per entry, in response order.
     */
    override fun importReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult> {
        return prepareApiRequest {
            val request = LoyaltyImportReservationRequest()
            request.data = LoyaltyImportReservationRequestData()
            request.data.type = "reservation"
            request.data.attributes = LoyaltyImportReservationRequestAttrs()
            request.data.attributes.loyaltyNumber = loyaltyNumber
            request.data.attributes.lastName = lastName
            try {
                val reservationListWithGenericInformation = kcsbase.importReservationByLoyaltyNumber(request)

                val affiliateData = getAffiliateData(reservationListWithGenericInformation.included).associateBy { it.id }
                val locationsById: Map<String, LocationData> =
                    getLocationData(reservationListWithGenericInformation.included).associateBy { it.id }
                val locationTypeDataById: Map<String, LocationTypeData> =
                    getLocationTypes(reservationListWithGenericInformation.included).associateBy { it.id }

                // No reservation is filtered here, so an entry with a null state makes
                // createReservationWithDetails throw, and that failure is rethrown by the catch
                // below.
                val result = reservationListWithGenericInformation.data.map { reservationData ->
                    val location = reservationData.relationships.locations
                        ?.data
                        ?.firstOrNull()
                        ?.id
                        ?.let { locationsById[it] }

                    val locationType = location
                        ?.relationships
                        ?.locationType
                        ?.data
                        ?.id
                        ?.let { locationTypeDataById[it] }

                    // A missing affiliate raises IllegalStateException, not a RetrofitError, so
                    // the catch rethrows it and the Single fails.
                    val affiliate = affiliateData[reservationData.relationships.affiliate.data.id]
                        ?: error("There is no affiliate data")

                    createReservationWithDetails(location, locationType, reservationData, affiliate)
                }

                AllatroMobileSdkWithRx.LoyaltyReservationImportResult.Success(result)
            } catch (e: Throwable) {
                when (e) {
                    is RetrofitError -> when (e.response?.status) {
                        404 -> AllatroMobileSdkWithRx.LoyaltyReservationImportResult.NotFound
                        // For this import a 400 maps to IllegalArguments, whereas the
                        // confirmation-number import reports it as a last-name mismatch.
                        400 -> AllatroMobileSdkWithRx.LoyaltyReservationImportResult.IllegalArguments
                        else -> {
                            throw e
                        }
                    }
                    else -> {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Used for the reservation list, where an unknown lock must not fail the call. Null means no
     * location or lock and gives NONE, and any unlisted LockType gives UNSUPPORTED.
     */
    private fun convertLockType(rawLockType: LockType?): AllatroReservationKeyType = when (rawLockType) {
        null -> AllatroReservationKeyType.NONE
        LockType.ASSA_ABLOY_LOCK -> AllatroReservationKeyType.ASSA_ABLOY
        LockType.SALTO_LOCK -> AllatroReservationKeyType.SALTO
        LockType.HAEFELE_LOCK -> AllatroReservationKeyType.IXVOBEX
        LockType.DORMAKABA_LOCK -> AllatroReservationKeyType.DORMAKABA
        LockType.MIWA_LOCK -> AllatroReservationKeyType.MIWA
        LockType.ONITY_LOCK -> AllatroReservationKeyType.ONITY
        LockType.OPENKEY_LOCK -> AllatroReservationKeyType.OPEN_KEY
        else -> AllatroReservationKeyType.UNSUPPORTED
    }

    /**
     * Decides what the card step needs. When the affiliate does not require a card, the other two
     * flags are ignored. Otherwise the on-file flag and the manual-entry flag pick one of four
     * values. For example, required true, on file false and manual entry true gives
     * CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED.
     */
    fun calculateCreditCardRequirement(
        ccIsRequiredForCheckIn: Boolean,
        ccIsOnFile: Boolean,
        manualEntryIsEnabled: Boolean
    ): AllatroCreditCardRequirement {
        return when {
            ccIsRequiredForCheckIn.not() -> AllatroCreditCardRequirement.NOT_REQUIRED
            ccIsOnFile.not() && manualEntryIsEnabled.not() -> AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED
            ccIsOnFile.not() && manualEntryIsEnabled -> AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            ccIsOnFile && manualEntryIsEnabled -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            ccIsOnFile && manualEntryIsEnabled.not() -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
            else -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
        }
    }

    /**
     * This when has no else branch, so it must list every ReservationState constant. A constant
     * added to the API enum then has to be mapped here before the code compiles.
     */
    private fun convertReservationState(state: ReservationState): AllatroReservationState = when (state) {
        ReservationState.PENDING -> AllatroReservationState.PENDING
        ReservationState.RESERVED -> AllatroReservationState.RESERVED
        ReservationState.PRE_CHECKED_IN -> AllatroReservationState.PRE_CHECKED_IN
        ReservationState.CHECKED_IN -> AllatroReservationState.CHECKED_IN
        ReservationState.CHECKED_OUT -> AllatroReservationState.CHECKED_OUT
        ReservationState.ARCHIVED -> AllatroReservationState.ARCHIVED
        ReservationState.CANCELED -> AllatroReservationState.CANCELED
    }

    override fun getCurrentLoggedInUser(): Single<AllatroUser> {
        // Passes the Kcsbase me call by reference as the request lambda and converts its result
        // with CurrentUserMapper.
        return prepareApiRequest(kcsbase::me)
            .map(CurrentUserMapper)
    }

    /**
     * Registers this device for the user. It sends the Android platform, the application id, the
     * fixed signing request and the push token as messagePlatformId, and then maps the response
     * with the user id, because the mapper needs it alongside the response.
     */
    override fun createAppInstall(userId: String, fcmToken: String, applicationId: String): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbase.createAppInstall(
                userId,
                CreateAppInstallRequest().apply {
                    data = AppInstallRequestData().apply {
                        attributes = AppInstall().apply {
                            deviceType = AppInstallPlatform.ANDROID
                            this.applicationId = applicationId
                            // The same constant signing request is sent for every install.
                            certificateSigningRequest = CERTIFICATE_SIGNING_REQUEST
                            messagePlatform = PushMessagePlatform.GCM
                            isHidden = false
                            messagePlatformId = fcmToken
                        }
                        type = "app_install"
                    }
                }
            )
        }.map(CreateAppInstallMapper(userId = userId))
    }

    /**
     * Sends only the new push token and the hidden flag. The install id goes both in the path and
     * in the body's id, so both must name the same install.
     */
    override fun updateAppInstall(currentAppInstall: AllatroAppInstall, newFcmToken: String): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbase.updateAppInstall(
                currentAppInstall.userId,
                currentAppInstall.appInstallId,
                AppInstallUpdateRequest().apply {
                    data = AppInstallUpdateData().apply {
                        attributes = AppInstallUpdate().apply {
                            isHidden = false
                            messagePlatformId = newFcmToken
                        }
                        type = "app_install"
                        // The body id is taken from the current install, the same value passed as
                        // the path argument above.
                        id = currentAppInstall.appInstallId
                    }
                }
            )
        }.map(UpdateAppInstallMapper(currentAppInstall))
    }

    /**
     * Refreshes an install from the server. GetAppInstallMapper receives the existing install to
     * build the result from it and the response.
     */
    override fun getAppInstall(appInstall: AllatroAppInstall): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbase.getAppInstall(appInstall.userId, appInstall.appInstallId)
        }.map(GetAppInstallMapper(appInstall))
    }

    /**
     * Requests a new key for one reservation at one location, bound to the given app install.
     * CreateKeyMapper is given the reservation id to attach to the result.
     */
    override fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo> {
        return prepareApiRequest {
            kcsbase.createNewKey(
                reservationId,
                createNewKeyRequest(appInstall, reservationId, locationId)
            )
        }.map(CreateKeyMapper(reservationId))
    }

    override fun activateKey(reservationId: String, keyId: String): Completable {
        return prepareApiRequest {
            // The third argument is an empty string. The server's response is dropped by
            // ignoreElement, which turns the Single into a Completable that only signals success
            // or failure.
            kcsbase.activateKey(reservationId, keyId, "")
        }.ignoreElement()
    }

    /**
     * Builds the key request body. The location list always holds exactly the one location passed
     * in, and the reservation and install are referenced by id.
     */
    private fun createNewKeyRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        locationId: String
    ): CreateNewKeyRequest = CreateNewKeyRequest().apply {
        data = CreateKeyData().apply {
            type = "key"
            attributes = KeyCreate().apply {
                appInstallId = appInstall.appInstallId
                reservation = Entity().apply {
                    id = reservationId
                    type = "reservation"
                }
                locations = arrayOf(
                    Entity().apply {
                        id = locationId
                        type = "location"
                    }
                )
            }
        }
    }

    /**
     * Returns the ids of this install's keys for the reservation whose status is ACTIVE or
     * PENDING, so a key still being issued counts as present. The list call passes null and "" for
     * its last two arguments.
     */
    override fun getActiveKeyIds(reservationId: String, appInstall: AllatroAppInstall): Single<List<String>> {
        return prepareApiRequest {
            kcsbase.listUserKeys(reservationId, appInstall.appInstallId, null, "").data
                .filter { it.attributes.status == KeyStatus.ACTIVE || it.attributes.status == KeyStatus.PENDING }
                .map { it.id }
        }
    }

    /**
     * Deletes the install on the server; the response body is discarded.
     */
    override fun deleteAppInstall(appInstall: AllatroAppInstall): Completable {
        return prepareApiRequest {
            kcsbase.deleteAppInstall(appInstall.userId, appInstall.appInstallId)
        }.ignoreElement()
    }

    /**
     * Loads the reservation with an empty include list, because only the reservation itself is
     * needed. FolioUrlMapper goes through flatMapMaybe, so the result can complete empty when no
     * folio URL is available.
     */
    override fun getFolioUrl(reservationId: String): Maybe<String> {
        return prepareApiRequest {
            kcsbase.getUserReservation(reservationId, "")
        }.flatMapMaybe(FolioUrlMapper)
    }

    /**
     * Starts an asynchronous check-in. Both attachments may be null and are set unchanged. The
     * returned TaskDetails is meant to be followed with getTaskStatus.
     */
    override fun startMobileCheckIn(reservationId: String, idDocument: CheckInAttachment?, selfieFile: CheckInAttachment?): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbase.checkinReservationByGuestAsynchronously(
                reservationId,
                CheckInRequest().apply {
                    this.idVerifyDocumentAttachment = idDocument
                    idVerifyUserPictureAttachment = selfieFile
                }
            )
        }
    }

    /**
     * Card variant of the asynchronous check-in. The card is sent as a payment token with its type
     * and the known digits, and the first six digits may be null.
     */
    override fun startMobileCheckInWithPaymentToken(
        reservationId: String,
        paymentToken: String,
        paymentCardType: String,
        firstSixDigits: String?,
        lastFourDigits: String,
        expirationMonth: Int,
        expirationYear: Int,
        idDocument: CheckInAttachment?,
        selfieFile: CheckInAttachment?
    ): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbase.checkinReservationByGuestWithCCTokenAsynchronously(
                reservationId,
                CheckInWithCCRequest().apply {
                    ccToken = paymentToken
                    creditType = paymentCardType
                    first6Digits = firstSixDigits
                    last4Digits = lastFourDigits
                    // Month and year are sent with toString, so month 7 goes out as "7" without
                    // padding, and the year is sent with as many digits as the caller passes.
                    expMonth = expirationMonth.toString()
                    expYear4 = expirationYear.toString()
                    idVerifyDocumentAttachment = idDocument
                    idVerifyUserPictureAttachment = selfieFile
                }
            )
        }
    }

    /**
     * Starts an asynchronous check-out with an empty request body; progress is read through
     * getTaskStatus.
     */
    override fun startMobileCheckOut(reservationId: String): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbase.checkoutReservationByGuestAsynchronously(
                reservationId,
                AsyncCheckOutRequest()
            )
        }
    }

    /**
     * Logs each poll before the call, so every retry by the caller leaves one info line with the
     * task id.
     */
    override fun getTaskStatus(taskId: String): Single<TaskDetails> {
        return prepareApiRequest {
            logger.info("Task $taskId state polling")
            kcsbase.getTaskStatus(taskId)
        }
    }

    /**
     * Uploads the selfie for matching against the reservation's document. The disposition header
     * carries the file's name, and the MIME type is always image/jpeg whatever the file's real
     * format.
     */
    override fun matchSelfieWithDocument(
        reservationId: String,
        selfie: File
    ): Single<NorrilinVerificationResponse> {
        return prepareApiRequest {
            kcsbase.matchSelfieFaceWithDocument(
                reservationId,
                "attachment; filename=${selfie.name}",
                TypedFile("image/jpeg", selfie)
            )
        }
    }

    /**
     * Asks the server to send a verification code to the phone over the given channel and locale.
     * Only completion matters, so the response is dropped.
     */
    override fun verifyPhoneNumber(
        phone: String,
        channel: TwilioVerificationChannel,
        locale: TwilioVerificationLocale
    ): Completable {
        return prepareApiRequest {
            kcsbase.verifyPhoneNumber(
                PhoneImportValidationRequest().apply {
                    this.phone = phone
                    this.channel = channel
                    this.locale = locale
                }
            )
        }.ignoreElement()
    }

    /**
     * Imports reservations by phone, code and last name. ReservationImportMapper gets this client
     * so it can build the details. cast fails with ClassCastException if the mapper emits another
     * result type, and ReservationImportErrorMapper turns errors into results.
     */
    override fun importReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.PhoneReservationImportResult> {
        return prepareApiRequest {
            kcsbase.importReservationsByPhoneNumberAndLastName(
                PhoneImportReservationRequest().apply {
                    this.phone = phone
                    code = verificationCode
                    this.lastName = lastName
                }
            )
        }
            .flatMap(ReservationImportMapper(this))
            .cast(AllatroMobileSdkWithRx.PhoneReservationImportResult::class.java)
            .onErrorResumeNext(ReservationImportErrorMapper)
    }

    /**
     * Single entry point for every API call. The lambda runs inside safeSingleFromRunnable with
     * the logger, and handleOutdatedToken is then applied with the credentials provider, so each
     * call gets the same token handling.
     */
    private fun <T> prepareApiRequest(runnable: () -> T): Single<T> {
        return safeSingleFromRunnable(logger, runnable)
            .handleOutdatedToken(logger, credentialsProvider)
    }

    // Only Dormakaba locks need the external reservation id normalized
    @Throws(NoSuchAlgorithmException::class)
    private fun normalizeExternalReservationIdIfNeeded(externalReservationId: String, lockType: AllatroLockType): String {
        // normalizeReservationExternalId receives the logger and may throw
        // NoSuchAlgorithmException, as declared on this method. For other lock types the id is
        // returned unchanged.
        return if (lockType == AllatroLockType.DORMAKABA) {
            externalReservationId.normalizeReservationExternalId(logger)
        } else {
            externalReservationId
        }
    }

    /**
     * Constants for include lists and the fixed signing request used by the calls above.
     */
    companion object {
        private const val INCLUDE_LOCATIONS = "locations"
        /**
         * Expands to "affiliate,locations,locations.location_type", so list and import responses
         * include affiliates, locations and the location types nested under locations.
         */
        private const val INCLUDE_LOCATIONS_AFFILIATE = "affiliate,$INCLUDE_LOCATIONS,locations.location_type"
        /**
         * PEM-encoded signing request sent unchanged in createAppInstall for every install.
         */
        private const val CERTIFICATE_SIGNING_REQUEST = """-----BEGIN CERTIFICATE REQUEST-----
MIICyTCCAbECAQAwgYMxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRQwEgYDVQQHEwtMb3MgQW5nZWxlczEOMAwGA1UEChMFS0VZUFIxHjAcBgNVBAsTFURldmljZSBBdXRoZW50aWNhdGlvbjEZMBcGA1UEAxMQMDBlMzgwNmM2NGI0MjA0ZDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMQKK9YO1KdJ6x+XD4i8lM5lRRYPBnPrSDDIhRw4gzVvnDtc/+kFgivzUYBbhBAC79A0HqvSIh2VmF1zNhJSjxnT40HPBqijpcnV2T7De/VoDzYVz6AM2ArpPBngol7ugHaN5+y7rPYV3Lm/twwsUD16GBjEAi22Jx+QFWasSHh4w+PQa0xheUJxaePW/w8oEepIFVrsDhCvS0ZTb81ZvTzlQb9gDLTfjOanU7kd49n1gvH+zQZShsXuOGtKgSFJBxbKOOBDKzcUwiqnVwu8eOKOkRX0Fl6YWTZ6LE8L46KREHUX2qs+R09U9xM/3DkTSw2fj+qBZmFx6IZ27Lc4YMECAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAG19dyoy5SmguzKyKcfWmGAwoNUucgGbZwtMpBTSqzwBF0r8ky2fKPeKAmcKRb6cggsdq++hFEQFXLxMN3QL0of/0z6mqJr++K1IsuHuwnjwSAjOiEr6qeqMHjhnq3BSHsiU2JOW2vsojtbN7j1e6WXYCvixb0bGXuAJ9mRYXnqIVQ79WHrfk+DNjachdeqYnaIrFiOIim6utQnCmLOtnRFtCRuDxKRaPoHsNF6C9MOxkq+eKvbTvvpfUcunHbB1F+6helgYlOcOvqxl1oSeugVv0V/0QV7CTcs20CrNtEg4PXJFjFB4XhxzNN6tpq/KnIxvzgW0iTpT+hnPDxQ8Oa
-----END CERTIFICATE REQUEST-----"""
    }
}
