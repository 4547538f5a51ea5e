/*
 * Describes one room; only title is non-null, with optional nested RoomType and JoinData.
 */
package com.miviza.okdrksdk.data.model.sync

data class Room(
    val _joinData: JoinData?,
    val created: String?,
    val floor: Int?,
    val id: String?,
    val modified: String?,
    val property_id: Int?,
    val room_type: RoomType?,
    val room_type_id: Int?,
    val title: String
)
