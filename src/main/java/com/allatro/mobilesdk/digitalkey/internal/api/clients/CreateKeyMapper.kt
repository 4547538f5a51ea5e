/*
 * Maps a created-key response to AllatroKeyCreationInfo, taking the key id and retrieval URL from
 * the response.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.v1.KeyResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo

import io.reactivex.functions.Function

internal class CreateKeyMapper(private val reservationId: String) : Function<KeyResponse, AllatroKeyCreationInfo> {

    override fun apply(keyResponse: KeyResponse): AllatroKeyCreationInfo {
        return AllatroKeyCreationInfo(
                keyId = keyResponse.data.id,
                reservationId = reservationId,
                keyRetrievalUrl = keyResponse.data.attributes.keyRetrievalUrl
        )
    }
}
