/*
 * Declares a Retrofit 1 interface in which each method maps to one HTTP call. The annotation gives
 * the verb and relative path, @Path arguments fill the braces, @Query arguments are appended to
 * the URL, and @Body arguments are serialized by the configured converter. Retrofit builds the
 * implementation at runtime. Because these methods are synchronous, each returns the deserialized
 * type directly, or the raw Response for calls with nothing to parse, and HTTP failures surface as
 * a RetrofitError. Reservation calls exist both in guest form under /v1/reservations and in
 * affiliate-scoped form under /v1/affiliates/{affiliate_id}/reservations.
 */
package com.allatro.api.v1;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

/**
 * REST endpoints of the key service.
 */
public interface Kcsbase {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant. No method
     * here reads it; it is the base against which every relative path below resolves, including
     * the /reservations/v1 routes at the end.
     */
    String DEFAULT_URL = "https://api.green.example";

    /**
     * Unlike the synchronous check_in further down, this returns TaskDetails rather than a
     * reservation; getTaskStatus reads a task back by its id from /v1/tasks.
     */
    @PUT("/v1/reservations/{reservation_id}/async_check_in")
    TaskDetails checkinReservationByGuestAsynchronously(@Path("reservation_id") String reservationId,
                                                        @Body CheckInRequest parameters);

    /**
     * Same shape and TaskDetails result as the plain async check-in, but it takes a
     * CheckInWithCCRequest and uses its own path suffix.
     */
    @PUT("/v1/reservations/{reservation_id}/async_check_in_with_cc")
    TaskDetails checkinReservationByGuestWithCCTokenAsynchronously(@Path("reservation_id") String reservationId,
                                                                   @Body CheckInWithCCRequest parameters);


    /**
     * Combines a query and a body in one POST. A null include is left out of the URL, while a null
     * reservationId makes Retrofit throw before any request is sent, since path values may not be
     * null.
     */
    @POST("/v1/reservations/{reservation_id}/create_keys")
    KeyList createReservationKeys(@Path("reservation_id") String reservationId, @Query("include") String include,
                                   @Body KeysCreationRequest request);


    /*
     * Accept Token Endpoint
     */
    @POST("/v1/accept_invitation")
    AcceptInvitationResponse acceptInvitationCode(@Body AcceptInvitationRequest acceptInvitationRequest);


    /**
     * This and the two calls after it differ only in path suffix (none, active, archived). All
     * three share the return type and the optional include parameter.
     */
    @GET("/v1/reservations")
    ReservationListWithGenericInformation listUserReservations(@Query("include") String include);

    @GET("/v1/reservations/active")
    ReservationListWithGenericInformation listActiveReservations(@Query("include") String include);

    @GET("/v1/reservations/archived")
    ReservationListWithGenericInformation listArchivedReservations(@Query("include") String include);

    /**
     * Guest-level read of one reservation; the affiliate-scoped reservationDetails further down
     * takes an extra affiliate id and returns ReservationDetails instead.
     */
    @GET("/v1/reservations/{reservation_id}")
    ReservationDetailsWithGenericInformation getUserReservation(@Path("reservation_id") String id, @Query("include") String include);

    /**
     * Retrofit 1 writes query values with toString, so the KeyStatus argument is sent as the enum
     * constant's string form; any of the three optional queries is dropped when null.
     */
    @GET("/v1/reservations/{reservation_id}/keys")
    KeyList listUserKeys(@Path("reservation_id") String id,
                                 @Query("app_install_id") String app_install_id,
                                 @Query("status") KeyStatus status, @Query("include") String include);

    /**
     * Activate, revoke and rotate share one shape: two path ids, a String body passed through the
     * converter rather than written as raw text, and a KeyResponse result.
     */
    @PUT("/v1/reservations/{reservation_id}/keys/{key_id}/activate")
    KeyResponse activateKey(@Path("reservation_id") String reservationId,
                            @Path("key_id") String keyId,
                            @Body String body);

    @PUT("/v1/reservations/{reservation_id}/keys/{key_id}/revoke")
    KeyResponse revokeKey(@Path("reservation_id") String reservationId,
                          @Path("key_id") String keyId,
                          @Body String body);

    @PUT("/v1/reservations/{reservation_id}/keys/{key_id}/rotate")
    KeyResponse rotateKey(@Path("reservation_id") String reservationId,
                          @Path("key_id") String keyId,
                          @Body String body);

    /**
     * Unlike the three key actions above, key creation sends a typed CreateNewKeyRequest body.
     */
    @POST("/v1/reservations/{reservation_id}/keys")
    KeyResponse createNewKey(@Path("reservation_id") String reservationId,
                             @Body CreateNewKeyRequest body);

    /*
     * Affiliates endpoints
     */
    @DELETE("/v1/affiliates/{id}")
    Response deleteAffiliate(@Path("id") String id);

    /**
     * count and showHidden are boxed so that passing null omits them from the URL; page is a
     * String rather than a number.
     */
    @GET("/v1/affiliates/{id}/devices")
    DeviceList getAffiliateDevices(@Path("id") String id,
                              @Query("count") Integer count,
                              @Query("page") String page,
                              @Query("show_hidden") Boolean showHidden,
                              @Query("device_type") String device_type);

    @GET("/v1/affiliates/{id}/events")
    EventsList getEvents(@Path("id") String id);

    /**
     * The same type, PermissionGroupResponse, is used for both the request body and the parsed
     * reply.
     */
    @POST("/v1/affiliates/{id}/permission_groups")
    PermissionGroupResponse createPermissionGroup(@Path("id") String id,
                                                  @Body PermissionGroupResponse data);

    /**
     * All five filters are optional; for example, passing only count=20 with nulls elsewhere
     * yields /v1/affiliates?count=20.
     */
    @GET("/v1/affiliates")
    AffiliateList listOfAffiliates(@Query("order") String order,
                                   @Query("count") Integer count,
                                   @Query("page") String page,
                                   @Query("short_name") String shortName,
                                   @Query("account_code") String accountCode);

    /**
     * The same AffiliateDetails type serves as the create body, the read result and the PATCH body
     * below.
     */
    @POST("/v1/affiliates")
    AffiliateDetails createNewAffiliate(@Body AffiliateDetails affiliateProperties);

    @GET("/v1/affiliates/{id}")
    AffiliateDetails affiliateDetails(@Path("id") String id);

    /**
     * The include query is fixed in the annotation, so every call asks for permission groups and
     * the caller cannot change it.
     */
    @GET("/v1/affiliates/{id}/user_permissions?include=permission_group")
    AffiliatePermissionsResponse getAffiliatePermissions(@Path("id") String id);

    /**
     * PATCH sends whatever the converter produces from the given AffiliateDetails to the affiliate
     * named in the path.
     */
    @PATCH("/v1/affiliates/{id}")
    AffiliateDetails updateAffiliate(@Path("id") String id,
                                     @Body AffiliateDetails affiliate);

    /**
     * Listing and creating location types share this path and differ only in verb.
     */
    @GET("/v1/affiliates/{id}/location_types")
    LocationTypesListResponse getLocationTypes(@Path("id") String id);

    /**
     * The body uses the create-specific type, while the result is the same details type that
     * getLocationType returns.
     */
    @POST("/v1/affiliates/{id}/location_types")
    LocationTypeDetailsResponse createLocationType(@Path("id") String id,
                                                   @Body LocationTypeCreate data);

    /**
     * Shares its path with the next method; that one adds a fixed include=affiliate and returns a
     * type that also carries the affiliate.
     */
    @GET("/v1/affiliates/{id}/location_types/{location}")
    LocationTypeDetailsResponse getLocationType(@Path("id") String id,
                                                @Path("location") String location);

    @GET("/v1/affiliates/{id}/location_types/{location}?include=affiliate")
    LocationTypeWithAffiliateResponse getLocationTypeIncludingAffiliate(@Path("id") String id,
                                                @Path("location") String location);

    /**
     * App installs are nested under a user, so each of these four calls needs the user id as well
     * as the install id, except creation, which has no install id yet.
     */
    @PATCH("/v1/users/{user_id}/app_installs/{app_install_id}")
    AppInstallResponse updateAppInstall(@Path("user_id") String userId,
                                        @Path("app_install_id") String appInstallId,
                                        @Body AppInstallUpdateRequest data);

    @GET("/v1/users/{user_id}/app_installs/{app_install_id}")
    AppInstallResponse getAppInstall(@Path("user_id") String userId,
                                     @Path("app_install_id") String appInstallId);

    /**
     * Returns the raw Response because a successful delete has no body to map; the other DELETE
     * calls here follow the same pattern.
     */
    @DELETE("/v1/users/{user_id}/app_installs/{app_install_id}")
    Response deleteAppInstall(@Path("user_id") String userId,
                              @Path("app_install_id") String appInstallId);

    @POST("/v1/users/{user_id}/app_installs")
    AppInstallResponse createAppInstall(@Path("user_id") String userId,
                                        @Body CreateAppInstallRequest data);

    /*
     * Devices Endpoints
     */

    @GET("/v1/devices/{id}")
    DeviceDetails deviceDetails(@Path("id") String id);

    /**
     * Same device path as deviceDetails, with include=location fixed in the URL and a result type
     * that carries the location.
     */
    @GET("/v1/devices/{id}?include=location")
    DeviceWithLocation deviceDetailsWithLocation(@Path("id") String id);

    /**
     * All three filters are query parameters and each is dropped when null, so calling with all
     * nulls requests the plain /v1/devices list.
     */
    @GET("/v1/devices")
    DeviceList filterDevices(@Query("serial") String serial
            , @Query("device_type") String deviceType
            , @Query("show_hidden") Boolean showHidden
    );

    @POST("/v1/devices")
    DeviceDetails createDevice(@Body CreateDeviceRequest request);

    @DELETE("/v1/devices/{id}")
    Response deleteDevice(@Path("id") String id);

    /**
     * Update reuses the create request type as its PATCH body.
     */
    @PATCH("/v1/devices/{id}")
    DeviceDetails updateDevice(@Path("id") String id, @Body CreateDeviceRequest request);

    /**
     * Bind and assign send a typed UpdateDeviceBinding body; their reverses, unbind and unassign,
     * send only a String.
     */
    @PUT("/v1/devices/{id}/bind")
    MetaResponse bindDevice(@Path("id") String id, @Body UpdateDeviceBinding request);

    @PUT("/v1/devices/{id}/unbind")
    MetaResponse unbindDevice(@Path("id") String id, @Body String request);

    @PUT("/v1/devices/{id}/assign")
    MetaResponse assignDevice(@Path("id") String id, @Body UpdateDeviceBinding request);

    @PUT("/v1/devices/{id}/unassign")
    MetaResponse unassignDevice(@Path("id") String id, @Body String request);

    /**
     * The search text goes in the path, where Retrofit 1 encodes it by default, so a value
     * containing a slash stays one segment instead of changing the route.
     */
    @GET("/v1/devices/search/{query}")
    DeviceList searchDevices(@Path("query") String query, @Query("show_hidden") Boolean showHidden);

    /**
     * Pre-check-in, check-in and check-out return the reservation synchronously; each sends a
     * String body through the converter.
     */
    @PUT("/v1/reservations/{reservation_id}/pre_check_in")
    ReservationDetails precheckinReservationByGuest(@Path("reservation_id") String reservationId,
                                                    @Body String putReservationRequest);

    /**
     * The parameter named body fills the reservation_id placeholder; the request body comes from
     * putReservationRequest.
     */
    @PUT("/v1/reservations/{reservation_id}/check_in")
    ReservationDetails checkinReservationByGuest(@Path("reservation_id") String body,
                                                 @Body String putReservationRequest);

    @PUT("/v1/reservations/{reservation_id}/check_out")
    ReservationDetails checkoutReservationByGuest(@Path("reservation_id") String body,
                                                 @Body String putReservationRequest);

    /**
     * Asynchronous counterpart of checkoutReservationByGuest; it takes a typed request and returns
     * TaskDetails.
     */
    @PUT("/v1/reservations/{reservation_id}/async_check_out")
    TaskDetails checkoutReservationByGuestAsynchronously(@Path("reservation_id") String reservationId,
                                                         @Body AsyncCheckOutRequest parameters);


    /**
     * Reads a task returned by the async check-in and check-out calls, looked up by the given task
     * id.
     */
    @GET("/v1/tasks/{task_id}")
    TaskDetails getTaskStatus(@Path("task_id") String id);



    /*
     * Locations
     */
    @GET("/v1/affiliates/{id}/locations")
    LocationList listLocations(@Path("id") String id,
                                         @Query("order") String order,
                                         @Query("count") Integer count,
                                         @Query("page") String page,
                                         @Query("name") String name);

    /**
     * The body and the result share the LocationDetails type, as do the read and update calls
     * below.
     */
    @POST("/v1/affiliates/{id}/locations")
    LocationDetails createLocation(@Path("id") String id,
                                   @Body LocationDetails data);

    @DELETE("/v1/affiliates/{id}/locations/{location}")
    Response deleteLocation(@Path("id") String id,
                            @Path("location") String data);

    @GET("/v1/affiliates/{id}/locations/{location}")
    LocationDetails locationDetails(@Path("id") String id,
                                    @Path("location") String location);

    @PATCH("/v1/affiliates/{id}/locations/{location}")
    LocationDetails updateLocation(@Path("id") String id,
                                   @Path("location") String location,
                                   @Body LocationDetails data);

    /**
     * Takes no arguments; whose data comes back depends only on how the request is authorized.
     */
    @GET("/v1/me")
    UserResponse me();

    /*
     *  Service Credentials Endpoints
     */
    @GET("/v1/devices/{id}/service_credentials")
    ServiceCredentialsList serviceCredentials(@Path("id") String deviceUid,
                                              @Query("service_credential_type") String serviceCredentialUid);


    /**
     * The id placeholder is filled from deviceUid; credentials are registered under a device, not
     * under an affiliate.
     */
    @POST("/v1/devices/{id}/service_credentials")
    ServiceCredentialsDetails registerCredentials(@Path("id") String deviceUid,
                                                  @Body ServiceCredentialsRequest data);

    /**
     * Both path values must be non-null; the credentials segment comes from credentialsUid.
     */
    @DELETE("/v1/devices/{id}/service_credentials/{credentials}")
    Response removeServiceCredentials(@Path("id") String deviceUid,
                                             @Path("credentials") String credentialsUid);

    /*
     * Affiliate Reservations
     */
    @GET("/v1/affiliates/{affiliate_id}/reservations")
    ReservationList listAffiliateReservations(@Path("affiliate_id") String affiliateId,
                                               @Query("external_id") String externalId,
                                               @Query("state") ReservationState reservationState,
                                               @Query("include") String include);

    /**
     * Affiliate-side reservations use a different path family from the guest calls near the top.
     */
    @POST("/v1/affiliates/{affiliate_id}/reservations")
    ReservationDetails createReservation(@Path("affiliate_id") String affiliateId,
                                         @Body ReservationDetails data);

    /**
     * Check-in, check-out, archive, cancel and reserve share this shape: two path ids, a String
     * body and ReservationDetails back.
     */
    @PUT("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}/check_in")
    ReservationDetails checkinReservation(@Path("affiliate_id") String affiliateId,
                                          @Path("reservation_id") String reservationId,
                                          @Body String body);


    @PUT("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}/check_out")
    ReservationDetails checkoutReservation(@Path("affiliate_id") String affiliateId,
                                          @Path("reservation_id") String reservationId,
                                          @Body String body);

    @PUT("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}/archive")
    ReservationDetails archiveReservation(@Path("affiliate_id") String affiliateId,
                                   @Path("reservation_id") String reservationId,
                                   @Body String body);

    @PUT("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}/cancel")
    ReservationDetails cancelReservation(@Path("affiliate_id") String affiliateId,
                                   @Path("reservation_id") String reservationId,
                                   @Body String body);

    @PUT("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}/reserve")
    ReservationDetails reserveReservation(@Path("affiliate_id") String affiliateId,
                                   @Path("reservation_id") String reservationId,
                                   @Body String body);

    /**
     * Inviting a guest uses InvitationDetails for both the body and the parsed result.
     */
    @POST("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}/invitations")
    InvitationDetails inviteGuest(@Path("affiliate_id") String affiliateId,
                                               @Path("reservation_id") String reservationId,
                                               @Body InvitationDetails invitationDetails);

    @DELETE("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}")
    Response deleteReservation(@Path("affiliate_id") String affiliateId,
                               @Path("reservation_id") String reservationId);

    /**
     * The include parameter is optional and omitted when null; the next method PATCHes the same
     * path.
     */
    @GET("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}")
    ReservationDetails reservationDetails(@Path("affiliate_id") String affiliateId,
                                          @Path("reservation_id") String reservationId,
                                          @Query("include") String include);
    @PATCH("/v1/affiliates/{affiliate_id}/reservations/{reservation_id}")
    ReservationDetails updateReservation(@Path ("affiliate_id") String affiliateId,
                                         @Path ("reservation_id") String reservationId,
                                         @Body ReservationDetails body);

    /**
     * Hits the same path as listLocations but passes only external_id, so the order, count, page
     * and name filters are never sent.
     */
    @GET("/v1/affiliates/{affiliate_id}/locations")
    LocationList findLocationsByExternalId(@Path("affiliate_id") String affiliateId,
                              @Query("external_id") String externalId);

    /**
     * The key status filter here is a plain String, unlike the KeyStatus enum in listUserKeys.
     */
    @GET("/v1/affiliates/{affiliate_id}/keys")
    AffiliateKeyList queryKeys(@Path("affiliate_id") String affiliateId,
                               @Query("app_install_id") String appInstallId,
                               @Query("status") String keyStatus);

    /*

    Reservations Endpoints

     */
    @PUT("/v1/reservations/{reservation_id}/norrilin_face_match")
    NorrilinVerificationResponse matchSelfieFaceWithDocument(@Path("reservation_id") String reservationId,
                                                           @Header("Content-Disposition") String body,
                                                           @Body TypedOutput file);


    /**
     * Sends a typed last-name request to the same verification family as the face-match call
     * above; both return NorrilinVerificationResponse.
     */
    @PUT("/v1/reservations/{reservation_id}/norrilin_name_match")
    NorrilinVerificationResponse matchDocumentNameWithReservation(@Path("reservation_id") String reservationId,
                                                           @Body NorrilinLastNameVerificationRequest lastName);


    /**
     * The include list is fixed in the annotation, so each import returns the affiliate,
     * locations, location types and keys together.
     */
    @POST("/v1/reservations/import?include=affiliate,locations,locations.location_type,keys")
    ReservationDetailsWithGenericInformation importReservation(@Body ImportReservationRequest lastName);

    /**
     * Same include list as importReservation, but it returns a LoyaltyImportResult instead of
     * reservation details.
     */
    @POST("/v1/reservations/loyalty_import?include=affiliate,locations,locations.location_type,keys")
    LoyaltyImportResult importReservationByLoyaltyNumber(@Body LoyaltyImportReservationRequest lastName);

    /**
     * Uses the /reservations/v1 prefix rather than /v1, forces the Content-Type header, and relies
     * on the converter to parse a generic List.
     */
    @Headers("Content-Type: application/json")
    @POST("/reservations/v1/import-by-phone")
    List<ReservationData> importReservationsByPhoneNumberAndLastName(@Body PhoneImportReservationRequest importReservationRequest);

    /**
     * Returns the raw Response, but Retrofit 1 still raises a RetrofitError for a non-2xx status,
     * so a returned value means the request succeeded.
     */
    @Headers("Content-Type: application/json")
    @POST("/reservations/v1/verify-phone")
    Response verifyPhoneNumber(@Body PhoneImportValidationRequest importReservationRequest);

}
