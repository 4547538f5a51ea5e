/*
 * Holds a single nullable nonce value for a personalize request.
 */
package com.miviza.okdrksdk.data.model.personalize

data class PersonalizeRequest(
    val nonce: String?,
)
