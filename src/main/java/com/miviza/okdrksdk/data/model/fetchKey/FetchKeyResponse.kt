/*
 * Envelope for the fetchKeys response, where both data and success may be null.
 */
package com.miviza.okdrksdk.data.model.fetchKey

data class FetchKeyResponse(
    val data: FetchData?,
    val success: Boolean?
)
