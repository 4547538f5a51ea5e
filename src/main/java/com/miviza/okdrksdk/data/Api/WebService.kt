/*
 * Retrofit endpoint declarations for the guest SDK: checking and registering device
 * personalization, listing mobile keys for sync, fetching one key by id, and opening. Every call
 * sends the same three headers (an access key, an Authorization value and a Date string). Each
 * method returns an unexecuted Call, which the caller must execute or enqueue.
 */
package com.miviza.okdrksdk.data.Api

import com.miviza.okdrksdk.data.model.fetchKey.FetchKeyResponse
import com.miviza.okdrksdk.data.model.personalize.DeviceRegistrationResponse
import com.miviza.okdrksdk.data.model.personalize.DevicesResponse
import com.miviza.okdrksdk.data.model.personalize.PersonalizeRequest
import com.miviza.okdrksdk.data.model.sync.SyncResponse
import com.miviza.okdrksdk.data.model.testmodule.OpenResponse
import com.miviza.okmobilekeysdk.data.model.testmodule.TestOpenRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * This interface contains API endpoints to be used within the SDK
 */
interface WebService {

    /**
     * Lists the devices already registered for the guest; devicePersonalize registers a device by
     * posting a PersonalizeRequest body.
     */
    @GET("/api/sdk/guest/devices")
    fun checkDevicePersonalize(
        @Header("X-DRK-ACCESSKEY") partnerKey: String,
        @Header("Authorization") authToken: String,
        @Header("Date") date: String
    ): Call<DevicesResponse>


    @POST("/api/sdk/guest/devices/register")
    fun devicePersonalize(
        @Header("X-DRK-ACCESSKEY") partnerKey: String,
        @Header("Authorization") signature: String,
        @Header("Date") date: String,
        @Body personalizationObject: PersonalizeRequest
    ): Call<DeviceRegistrationResponse>

    /**
     * The identifier fills the {id} path segment, and Retrofit throws when it builds the request
     * with a null value.
     */
    @GET("/api/sdk/guest/mobile_keys/{id}")
    fun fetchKeys(
        @Header("X-DRK-ACCESSKEY") partnerKey: String,
        @Header("Authorization") authToken: String,
        @Header("Date") date: String,
        @Path("id") identifier: Int?
    ): Call<FetchKeyResponse>

    @GET("/api/sdk/guest/mobile_keys")
    fun getSync(
        @Header("X-DRK-ACCESSKEY") partnerKey: String,
        @Header("Authorization") authToken: String,
        @Header("Date") date: String
    ): Call<SyncResponse>

    /**
     * Posts a TestOpenRequest body and returns an OpenResponse.
     */
    @POST("/api/sdk/guest/mobile_keys/open")
    fun openModule(
        @Header("X-DRK-ACCESSKEY") partnerKey: String,
        @Header("Authorization") authToken: String,
        @Header("Date") date: String,
        @Body openRequestBody: TestOpenRequest
    ): Call<OpenResponse>
}
