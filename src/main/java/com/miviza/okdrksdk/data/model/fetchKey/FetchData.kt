/*
 * Key payload returned by fetchKeys, with its validity bounds, owning property and the rooms it
 * covers.
 */
package com.miviza.okdrksdk.data.model.fetchKey

import java.util.ArrayList

data class FetchData(
    val created: String?,
    val end: String?,
    val hash: String?,
    val id: Int?,
    val modified: String?,
    val property_id: Int?,
    val rooms: ArrayList<FetchRoom>?,
    val start: String?
)
