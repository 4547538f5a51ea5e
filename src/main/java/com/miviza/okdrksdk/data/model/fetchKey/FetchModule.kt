/*
 * Lockable module within a room, carrying its MAC, public key and payload.
 */
package com.miviza.okdrksdk.data.model.fetchKey

data class FetchModule(
    val _joinData: JoinDataX?,
    val id: String?,
    val mac: String?,
    val public_key: String?,
    val payload: String?,
    val weight: Double
)
