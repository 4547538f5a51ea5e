/*
 * Holds the single non-null message text of a device registration response.
 */
package com.miviza.okdrksdk.data.model.personalize

data class DeviceData(
    val message: String
)
