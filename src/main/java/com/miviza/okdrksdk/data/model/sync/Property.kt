/*
 * Holds a nullable numeric id and nullable name for one property.
 */
package com.miviza.okdrksdk.data.model.sync

data class Property(
    val id: Int?,
    val name: String?
)
