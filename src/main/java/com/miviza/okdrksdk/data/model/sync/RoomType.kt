/*
 * Holds a room type's nullable id, title and created/modified strings.
 */
package com.miviza.okdrksdk.data.model.sync

data class RoomType(
    val created: String?,
    val id: Int?,
    val modified: String?,
    val title: String?
)
