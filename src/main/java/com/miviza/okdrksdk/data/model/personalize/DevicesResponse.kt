/*
 * Wraps a Devices record and success flag, both nullable unlike DeviceRegistrationResponse.
 */
package com.miviza.okdrksdk.data.model.personalize

data class DevicesResponse(
    val data: Devices?,
    val success: Boolean?
)
