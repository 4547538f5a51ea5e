/*
 * Holds one sync record; every field is nullable, and the room list may contain null entries.
 */
package com.miviza.okdrksdk.data.model.sync

data class SyncData(
    val created: String?,
    val end: String?,
    val hash: String?,
    val id: Int?,
    val modified: String?,
    val property: Property?,
    val property_id: Int?,
    val rooms: ArrayList<Room?>?,
    val start: String?
)
