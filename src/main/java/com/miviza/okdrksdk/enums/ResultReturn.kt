/*
 * Bundles an outcome: success flag, message, error and optional payloads, including sync data and
 * a room list.
 */
package com.miviza.okdrksdk.enums

import com.miviza.okdrksdk.data.model.sync.SyncResponse

/**
 * Every field defaults to null, so callers set only what applies.
 */
data class ResultReturn(
    val success: Boolean? = null,
    val message: String? = null,
    val error: ErrorResults? = null,
    val syncData: SyncResponse? = null,
    val drkRoomList: ArrayList<String>? = null,
    val isDoorOpened: Boolean? = null,
    val data: Any? = null,
)
