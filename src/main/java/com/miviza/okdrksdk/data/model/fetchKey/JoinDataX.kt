/*
 * Link record that pairs a module id with a room id.
 */
package com.miviza.okdrksdk.data.model.fetchKey

data class JoinDataX(
    val id: Int?,
    val module_id: String?,
    val room_id: String?
)
